/*
 * Starts StubServer for the class and lets AppTest launch the activity, then checks the start-up
 * path end to end. The crash handler must be the default handler and the GL view the content. The
 * channel key and IMEI must be read, and the login reply must switch the features on. The pay
 * tests go through the billing SDK class, whose doBilling result is switched with setPaid.
 */
package com.yq.gdbzlj2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.cmgame.billing.api.GameInterface;

import com.dalvorio.Utils.Utils;
import com.dalvorio.Utils.crash_handler;

/** The README's start run: the server stand-in up, then the app started. */
public class AppActivityTest extends AppTest {

	@BeforeClass
	public static void startServer() throws IOException {
		// start returns at once if the server is already running, so every class that needs it can
		// call this.
		StubServer.start();
	}

	@Test
	public void startInstallsHandlerShowsViewAndLogsIn() throws Exception {
		assertSame(crash_handler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
		assertEquals("gdbzlj2_cm", Utils.zhuque_channel_key);
		assertEquals(IMEI, Utils.device_imei);
		awaitLogin();
		assertTrue(Utils.enableMG && Utils.enablePay && Utils.isLog);
		assertEquals("4008001234", Utils.getCsNum());
		assertEquals(1001, Utils.zhuque_channel_id);
		// getgameconfig must answer the channel's settings file as text, trimmed, which is the
		// same body StubServer served for the login.
		String settings = new String(Files.readAllBytes(Paths.get("stubs/channels/gdbzlj2_cm.json")),
				StandardCharsets.UTF_8).trim();
		assertArrayEquals(new String[] { "1", settings }, pay("getgameconfig"));
	}

	@Test
	public void payGetsTheSdkUnpaidAnswer() throws Exception {
		assertArrayEquals(new String[] { "2", "001" }, pay("coin"));
	}

	@Test
	public void payGetsPaidWhenTheSdkPays() throws Exception {
		GameInterface.setPaid(true);
		try {
			assertArrayEquals(new String[] { "1", "002" }, pay("revive"));
		} finally {
			// paid is static, so it is reset in finally to keep it from carrying into later tests
			// when the assertion fails.
			GameInterface.setPaid(false);
		}
	}
}
