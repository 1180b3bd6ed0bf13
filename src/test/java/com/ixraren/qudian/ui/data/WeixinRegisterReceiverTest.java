/*
 * Installs a package named com.tencent.mm and sends its refresh broadcast. It then checks that the
 * app answers with a REGISTER_APP broadcast addressed to that package, carrying
 * Constants.WX_APP_ID as appId.
 */
package com.ixraren.qudian.ui.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ixraren.qudian.VisionTestCase;
import com.ixraren.qudian.utils.Constants;

import org.junit.Test;

public class WeixinRegisterReceiverTest extends VisionTestCase {

	@Test
	public void refreshBroadcastRegistersTheAppId() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// Idling the main looper delivers the broadcast to the receiver before the sent intents
		// are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		Intent register = null;
		// Keeps the last matching intent. If none was sent, register stays null and the assertion
		// below throws.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.tencent.mm.sdk.openapi.REGISTER_APP".equals(i.getAction())) {
				register = i;
			}
		}
		assertEquals("com.tencent.mm", register.getPackage());
		assertEquals(Constants.WX_APP_ID, register.getStringExtra("appId"));
	}
}
