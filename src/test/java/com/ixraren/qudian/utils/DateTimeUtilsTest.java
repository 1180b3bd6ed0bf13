/*
 * Checks DateTimeUtils' video-duration text in two time zones and its relative "time ago" labels
 * for a range of past moments, under a fixed Robolectric clock.
 */
package com.ixraren.qudian.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

	@Test
	public void durationsAndTimeTips() {
		// The default zone is JVM-wide, so it is restored in finally even when an assertion fails.
		TimeZone saved = TimeZone.getDefault();
		try {
			for (String zone : new String[] { "UTC", "America/New_York" }) {
				TimeZone.setDefault(TimeZone.getTimeZone(zone));
				// 3700 s is 1 h 1 min 40 s; under an hour, 125 s gives only minutes and seconds,
				// "02:05".
				assertEquals("01:01:40", DateTimeUtils.getVideoDuration(3700));
				assertEquals("02:05", DateTimeUtils.getVideoDuration(125));
			}

			// The app's System.currentTimeMillis is Robolectric's clock: set it to the real time,
			// and pick a zone where it is about noon, so that 150 minutes ago is the same day.
			long now = System.currentTimeMillis();
			SystemClock.setCurrentTimeMillis(now);
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// The offset is 12 minus the UTC hour; at 09:00 UTC it picks GMT+3, where local time
			// is about 12:00.
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utc.get(Calendar.HOUR_OF_DAY))));

			Context c = RuntimeEnvironment.getApplication();
			double[] minutesAgo = { 2.5, 10.5, 45, 150, 2200, 10 * 1440, 100 * 1440, 400 * 1440 };
			String[] tips = { "刚刚", "10分钟前", "半小时前", "2小时前", "2天前", "一周前", "一个月前", "一年前" };
			for (int i = 0; i < tips.length; i++) {
				// Each sample is subtracted from the same frozen now, so labels cannot drift
				// between iterations.
				Date at = new Date(now - (long) (minutesAgo[i] * 60000));
				assertEquals(tips[i], DateTimeUtils.getCurrentForTimeTip(c, at));
			}
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
