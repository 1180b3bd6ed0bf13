/*
 * Sends analytics events through MobclickAgent, either bare, with one label, or with key-value
 * pairs. It also reports a start event once per process, whose label lists the user's connected
 * accounts. onStartEvent builds that label and hands it to the single-label onEvent overload.
 */
package com.ixraren.qudian.utils;

import android.content.Context;

import com.ixraren.qudian.data.user.ConnectionInfo;
import com.ixraren.qudian.data.user.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * UMeng utils 友盟统计 分享等工具
 */
public final class UMengUtils {

	/**
	 * Set after the first start event, so later onStartEvent calls in the same process send
	 * nothing.
	 */
	private static boolean isStartSend = false;

	/**
	 * 向umeng服务器提交数据
	 * 
	 * @param context
	 * @param id
	 *            事件id
	 */
	public static void onEvent(Context context, String id) {
		MobclickAgent.onEvent(context, id);
	}

	/**
	 * 向umeng服务器提交数据
	 * 
	 * @param context
	 * @param eventId
	 *            事件id
	 * @param label
	 *            自定义参数
	 */
	public static void onEvent(Context context, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
	}

	/**
	 * 向umeng服务器提交数据
	 * 
	 * @param context
	 * @param eventId
	 *            事件ID
	 * @param args
	 *            关键后关键属性值 arg[0] = key,arg[1] = value ...
	 *            arg.length 应为偶数
	 */
	public static void onEvent(Context context, String eventId, String... args) {
		// Pairs args as key then value, e.g. ("k1","v1","k2","v2") gives {k1=v1, k2=v2}; a
		// repeated key keeps its last value.
		HashMap<String, String> hashMap = new HashMap<String, String>(
				args.length / 2);
		for (int i = 0; i < args.length; i += 2) {
			hashMap.put(args[i], args[i + 1]);
		}
		MobclickAgent.onEvent(context, eventId, hashMap);
	}

	/**
	 * 向umeng服务器提交开始数据
	 * 
	 */
	public static void onStartEvent(Context context, UserInfo user) {
		if (!isStartSend) {// 如果尚未提交
			if (user != null && user.getConnections() != null
					&& user.getConnections().size() != 0) {
				StringBuffer sb = new StringBuffer(10);
				for (ConnectionInfo connectionInfo : user.getConnections()) {
					if (connectionInfo.getStatus() == ConnectionInfo.ConnectionStatus.OK) {
						if (connectionInfo.getType() == ConnectionInfo.ConnectionType.WEIBO) {
							sb.append("weibo,");
						} else if (connectionInfo.getType() == ConnectionInfo.ConnectionType.TENCENT){
							sb.append("tqq,");
						}
					}
				}
				// Drops the trailing comma, e.g. "weibo,tqq," becomes "weibo,tqq". When
				// connections exist but none is OK with a listed type, the label stays empty
				// rather than "none".
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				// Two string arguments match the fixed-arity label overload, not the varargs one,
				// so the text is sent as a label.
				onEvent(context, "Start", sb.toString());
			} else {
				onEvent(context, "Start", "none");
			}
			isStartSend = true;
		}
	}

}
