/*
 * Sends platform commands through Dalvorio.pay. Each must give exactly one answer, with its value
 * in the code field and an empty message. Commands joined by commas give their values joined the
 * same way; for example "music,getcsnum" gives "1,4008".
 */
package com.yq.gdbzlj2;

import static org.junit.Assert.assertArrayEquals;

import android.app.AlertDialog;

import org.junit.Test;

import com.dalvorio.Utils.Dalvorio;
import com.dalvorio.Utils.Utils;

public class PlatformCommandTest extends AppTest {

	@Test
	public void queriesAnswerOnceEach() throws Exception {
		assertArrayEquals(new String[] { "3", "" }, pay("exitok"));
		assertArrayEquals(new String[] { "1", "" }, pay("music"));
		assertArrayEquals(new String[] { "gdbzlj2_cm_" + IMEI, "" }, pay("getaccount"));
		assertArrayEquals(new String[] { "gdbzlj2_cm", "" }, pay("getchannelkey"));
		Utils.loginSetting("{\"sdk\":{\"moregame\":1,\"csnum\":\"4008\"}}");
		assertArrayEquals(new String[] { "1", "" }, pay("more"));
		assertArrayEquals(new String[] { "1", "" }, pay("getmore"));
		assertArrayEquals(new String[] { "4008", "" }, pay("getcsnum"));
		assertArrayEquals(new String[] { "1,4008", "" }, pay("music,getcsnum"));
		// A pay name inside a command list is answered with 3 in its place.
		assertArrayEquals(new String[] { "1,3", "" }, pay("music,pay"));
		assertArrayEquals(new String[] { "1", "" }, pay("music"));
	}

	@Test
	public void exitAnswersAfterTheDialog() throws Exception {
		assertArrayEquals(new String[] { "1", "" }, exit(AlertDialog.BUTTON_POSITIVE));
		assertArrayEquals(new String[] { "0", "" }, exit(AlertDialog.BUTTON_NEGATIVE));
	}

	@Test
	public void gameConfigAnswersTheSettingsOnceLoggedIn() throws Exception {
		awaitLogin();
		Utils.isLogin = false; // as before the login reply
		// While isLogin is false, getgameconfig answers "2" with no settings.
		assertArrayEquals(new String[] { "2", "" }, pay("getgameconfig"));
		String settings = "{\"sdk\":{\"csnum\":\"4008\"}}";
		Utils.loginSetting(settings);
		assertArrayEquals(new String[] { "1", settings }, pay("getgameconfig"));
	}

	/**
	 * answers is cleared here because this does not go through pay(), and the caller reads
	 * answers.get(0).
	 */
	private String[] exit(int button) throws Exception {
		answers.clear();
		Dalvorio.pay("exit", "", listener);
		pressExitButton(answers, button);
		return answers.get(0);
	}
}
