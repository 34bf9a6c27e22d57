/*
 * Calls the payDobilling entry points that the native game uses and checks the answers ShadowUtils
 * records in place of payBackAction. Each answer is a code followed by billing text; for example
 * ("2", "001") is an unpaid coin purchase. Every answer must arrive on the GLThread.
 */
package com.yq.gdbzlj2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import java.util.Arrays;

import org.junit.Test;

import com.dalvorio.Utils.Pay;
import com.dalvorio.Utils.Share;
import com.dalvorio.Utils.Stat;
import com.dalvorio.Utils.Utils;

public class GameCallbackTest extends AppTest {

	@Test
	public void nativeModePayReachesTheGame() throws Exception {
		Pay.init("", false);
		Pay.payDobilling("Pay", "coin", "", "", "");
		await(ShadowUtils.calls, 1);
		assertArrayEquals(new String[] { "2", "001" }, ShadowUtils.calls.get(0));
	}

	@Test
	public void genericPayEntryGoesToThePayClass() throws Exception {
		Pay.init("", false);
		Utils.payDobilling("pay", "002", "", "revive", "4");
		await(ShadowUtils.calls, 1);
		Utils.payDobilling("exit", "", "", "", "");
		pressExitButton(ShadowUtils.calls, AlertDialog.BUTTON_POSITIVE);
		// With an unknown pay class, this entry still answers ("2", "001"). Dalvorio.pay in
		// PayTest instead answers "3" with an init failure.
		Pay.pay_class_name = "NoSuchPay";
		Utils.payDobilling("pay", "001", "", "coins", "2");
		await(ShadowUtils.calls, 3);
		assertArrayEquals(new String[] { "2", "002" }, ShadowUtils.calls.get(0));
		assertArrayEquals(new String[] { "1", "" }, ShadowUtils.calls.get(1));
		assertArrayEquals(new String[] { "2", "001" }, ShadowUtils.calls.get(2));
		// All three answers, including the exit dialog's, go through the GL view's single event
		// thread.
		assertEquals(Arrays.asList("GLThread", "GLThread", "GLThread"), ShadowUtils.threads);
	}

	@Test
	public void statAndShareAnswerTheGame() throws Exception {
		Stat.payDobilling("Stat", "activate", "", "", "");
		Share.payDobilling("Share", "", "", "", "");
		await(ShadowUtils.calls, 2);
		assertArrayEquals(new String[] { "1", "activate" }, ShadowUtils.calls.get(0));
		assertArrayEquals(new String[] { "1", "0" }, ShadowUtils.calls.get(1));
	}
}
