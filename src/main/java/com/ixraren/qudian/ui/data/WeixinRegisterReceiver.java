/*
 * Registers Constants.WX_APP_ID with a newly created IWXAPI each time a broadcast arrives; the
 * intent itself is not read.
 */
package com.ixraren.qudian.ui.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixraren.qudian.utils.Constants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinRegisterReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context,null);
        api.registerApp(Constants.WX_APP_ID);
	}

}
