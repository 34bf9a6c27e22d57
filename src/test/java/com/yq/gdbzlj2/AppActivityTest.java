package com.yq.gdbzlj2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;

import cn.cmgame.billing.api.GameInterface;

import com.dalvorio.Utils.Utils;
import com.dalvorio.Utils.crash_handler;

public class AppActivityTest extends AppTest {

	@Test
	public void startInstallsHandlerShowsViewAndReadsManifest() {
		assertSame(crash_handler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
		assertEquals("gdbzlj2_cm", Utils.zhuque_channel_key);
		assertEquals(IMEI, Utils.device_imei);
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
			GameInterface.setPaid(false);
		}
	}
}
