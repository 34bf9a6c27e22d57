/*
 * Sets a channel key that has no settings file before the app starts, so StubServer answers the
 * login with an empty body. The login must still finish and keep the defaults: pay on, more games
 * and game log off, channel id 0 and an empty customer service number.
 */
package com.yq.gdbzlj2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dalvorio.Utils.Utils;

public class UnknownChannelTest extends AppTest {

	@BeforeClass
	public static void startServer() throws IOException {
		StubServer.start();
	}

	@Override
	protected void beforeStart(Application app) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.yq.gdbzlj2")
				.applicationInfo.metaData.putString("DALVORIO_CHANNEL_KEY", "nochannel");
	}

	@Test
	public void loginOfAnUnknownChannelKeepsTheDefaults() throws Exception {
		awaitLogin();
		assertEquals("nochannel", Utils.zhuque_channel_key);
		assertFalse(Utils.enableMG || Utils.isLog);
		assertTrue(Utils.enablePay);
		assertEquals(0, Utils.zhuque_channel_id);
		assertEquals("", Utils.getCsNum());
	}
}
