package com.yq.gdbzlj2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.dalvorio.Utils.Utils;

/**
 * Stand-in for the game's native library: Utils.payBackAction is native, so this shadow records
 * each (code, billing) pair that reaches the game, in order, and the thread it came on.
 */
@Implements(Utils.class)
public class ShadowUtils {
	public static final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());
	public static final List<String> threads = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected static void payBackAction(String str_pay, String str_billing) {
		threads.add(Thread.currentThread().getName());
		calls.add(new String[] { str_pay, str_billing });
	}
}
