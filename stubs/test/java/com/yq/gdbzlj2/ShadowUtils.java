package com.yq.gdbzlj2;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.dalvorio.Utils.Utils;

/**
 * Stand-in for the game's native library: Utils.payBackAction is native, so this shadow records
 * each (code, billing) pair that reaches the game, in order.
 */
@Implements(Utils.class)
public class ShadowUtils {
	public static final List<String[]> calls = new ArrayList<String[]>();

	@Implementation
	protected static void payBackAction(String str_pay, String str_billing) {
		calls.add(new String[] { str_pay, str_billing });
	}
}
