/*
 * Runs only in the child JVM that CrashTest starts. The polling loop never ends by itself, so the
 * crash handler's System.exit is what stops the process.
 */
package com.yq.gdbzlj2;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Run by CrashTest in a child JVM, as the crash handler ends the process: pays once, crashes a
 * thread, and prints each crash report as it is written and when it is gone.
 */
public class CrashRun extends AppTest {

	@Test
	public void crash() throws Exception {
		pay("coin");
		new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("crash in a game thread");
			}
		}).start();
		// The loop polls the files directory every 5 ms and prints each name that appears or
		// disappears. CrashTest reads these lines to see the report being written and later
		// removed.
		List<String> seen = Arrays.asList();
		while (true) {
			List<String> now = Arrays.asList(activity.getFilesDir().list());
			for (String name : now) {
				if (!seen.contains(name)) {
					System.out.println("written " + name);
				}
			}
			for (String name : seen) {
				if (!now.contains(name)) {
					System.out.println("gone " + name);
				}
			}
			seen = now;
			Thread.sleep(5);
		}
	}
}
