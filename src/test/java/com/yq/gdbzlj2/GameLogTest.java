/*
 * Follows one game log queue through a server that is down, then up, down and up again. Entries
 * stay in the GAME_LOG preferences until a resume finds gamelog on and the server answering, and
 * each entry is removed once sent. ACCOUNT combines channel id 1001, which comes from the login
 * reply, with the IMEI.
 */
package com.yq.gdbzlj2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.dalvorio.Utils.GameLog;
import com.dalvorio.Utils.zhuque_statistics;

/** One test only: GameLog keeps the preferences of the first context that uses it. */
public class GameLogTest extends AppTest {
	private static final String ACCOUNT = "1001_" + IMEI;

	@Test
	public void entriesAreQueuedThenPostedAndRemoved() throws Exception {
		awaitLogin(); // the server was down: gamelog stays off
		final SharedPreferences log = activity.getSharedPreferences("GAME_LOG", Context.MODE_PRIVATE);
		String key = queue("level1");
		assertTrue(key, key.matches("GAME_LOG_\\d+"));
		assertEquals("level1", log.getString(key, null));

		StubServer.start();
		// A pause and resume must not post anything yet, because the earlier failed login left
		// gamelog off.
		controller.pause().resume();
		assertTrue(StubServer.logs.isEmpty());

		zhuque_statistics.login(); // gamelog on, and the queue is submitted
		awaitRemoved(log);
		assertEquals(Arrays.asList("[level1]"), StubServer.logs.get(ACCOUNT));

		StubServer.stop();
		queue("level2");
		controller.pause().resume();
		// There is nothing to wait for when a post fails, so a fixed second is given. The entry
		// must still be queued afterwards.
		Thread.sleep(1000);
		// Only level2 is left, since level1 was removed after its earlier post.
		assertEquals("level2", log.getAll().values().iterator().next());

		StubServer.start();
		controller.pause().resume();
		awaitRemoved(log);
		// level1 must not be posted twice; the server holds each entry once, in the order sent.
		assertEquals(Arrays.asList("[level1]", "[level2]"), StubServer.logs.get(ACCOUNT));
	}

	/** GameLog.payDobilling as the game calls it; the game gets ("1", key). */
	private static String queue(String entry) throws Exception {
		ShadowUtils.calls.clear();
		GameLog.payDobilling("GameLog", entry, "", "", "");
		await(ShadowUtils.calls, 1);
		assertEquals("1", ShadowUtils.calls.get(0)[0]);
		return ShadowUtils.calls.get(0)[1];
	}

	private static void awaitRemoved(final SharedPreferences log) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return log.getAll().isEmpty();
			}
		});
	}
}
