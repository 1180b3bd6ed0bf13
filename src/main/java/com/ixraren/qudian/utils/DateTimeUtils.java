package com.ixraren.qudian.utils;

import android.content.Context;

import com.ixraren.qudian.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DateTime utils
 */
public final class DateTimeUtils {

	public static String getCurrentForTimeTip(Context context, Date dateTime) {
		long millisTime = System.currentTimeMillis() - dateTime.getTime();
		long minutes = millisTime / (1000 * 60);
		String result;
		// Three minutes or less; a future date gives a negative count and also lands here.
		if (minutes <= 3) {
			result = context
					.getString(R.string.vision_content_time1);
		} else if (minutes > 3 && minutes < 30) {
			result = String.format(
					context.getString(R.string.vision_content_time2), minutes);
		} else if (minutes >= 30 && minutes < 60) {
			result = context
					.getString(R.string.vision_content_time3);
		} else {
			Calendar currentCalendar = Calendar.getInstance();
			Calendar createdAtCalendar = Calendar.getInstance();
			createdAtCalendar.setTime(dateTime);
			int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
			int dateTimeDay = createdAtCalendar.get(Calendar.DAY_OF_YEAR);
			// Always true in this branch, since minutes is at least 60; shows whole hours, e.g. 150
			// minutes gives 2.
			if ((minutes <= 1440) && (currentDay == dateTimeDay)) {
				result = String.format(
						context.getString(R.string.vision_content_time4),
						minutes / 60);
			} else {
				// Rounds to the nearest day, e.g. 2200 minutes gives 2.
				long days = (long)(minutes / 1440.0 + 0.5);
				// Reached when less than a full day has passed but the day of year differs, so the
				// label uses the calendar-day difference instead, counted across a new year too.
				if (days <= 0) {
					if (currentDay < dateTimeDay) {
						currentDay += createdAtCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
					}
					result = String.format(
							context.getString(R.string.vision_content_time5),
							currentDay - dateTimeDay);
				} else if (days < 7) {
					result = String.format(
							context.getString(R.string.vision_content_time5),
							days);
				} else if (days >= 7 && days < 30) {
					result = context
							.getString(R.string.vision_content_time6);
				} else if (days >= 30 && days < 365) {
					result = context
							.getString(R.string.vision_content_time7);
				} else {
					result = context
							.getString(R.string.vision_content_time8);
				}
			}
		}
		return result;
	}

	/**
	 * 获取当前的时间 前部补0
	 */
	public static String getNowDateTime() {
		Date date = new Date();
		// A new formatter on each call, so no SimpleDateFormat instance is shared between threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return dateFormat.format(date);
	}
	/**
	 * 获取视频播放时间 mm:ss 或 HH:mm:ss 格式
	 * @param time 时长（秒）
	 */
	public static String getVideoDuration(double time){
		Calendar c = Calendar.getInstance();
		// the duration as a time after the epoch, formatted in UTC whatever the device zone
		final double mis = time * 1000;
		c.setTimeInMillis((long)mis);
		// HH is hour of day, so 24 hours or more wraps; e.g. 90000 seconds formats as "01:00:00".
		if (time < 3600){
			SimpleDateFormat f1 = new SimpleDateFormat("mm:ss", Locale.CHINA);
			f1.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f1.format(c.getTime());
		}else {
			SimpleDateFormat f2 = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
			f2.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f2.format(c.getTime());
		}
	}

	public static String stringForTime(int timeMs) {
		int totalSeconds =timeMs / 1000;
		int seconds = totalSeconds % 60;
		// Minutes are not folded into hours; e.g. 3725000 ms gives "62:05". Leftover milliseconds
		// are dropped.
		int minutes = (totalSeconds / 60);
		return String.format(Locale.getDefault(), "%02d:%02d",minutes, seconds);
	}

}
