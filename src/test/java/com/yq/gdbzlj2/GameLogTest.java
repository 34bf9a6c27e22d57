package com.yq.gdbzlj2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;

import com.dalvorio.Utils.GameLog;

/** One test only: GameLog keeps the preferences of the first context that uses it. */
public class GameLogTest extends AppTest {

	@Test
	public void entriesAreQueuedInPreferences() throws Exception {
		GameLog.payDobilling("GameLog", "level1", "", "", "");
		shadowOf(Looper.getMainLooper()).idle();
		String key = ShadowUtils.calls.get(0)[1];
		assertEquals("1", ShadowUtils.calls.get(0)[0]);
		assertTrue(key, key.matches("GAME_LOG_\\d+"));
		assertEquals("level1", activity.getSharedPreferences("GAME_LOG", Context.MODE_PRIVATE)
				.getString(key, null));
	}
}
