/*
 * Checks the crash handler in two ways. The first is a real uncaught exception in a child JVM,
 * whose output and exit code are inspected. The second is a report file planted in the files
 * directory and sent with sendPreviousReportsToServer. In both cases StubServer.reports is the
 * proof that a correctly signed report arrived.
 */
package com.yq.gdbzlj2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dalvorio.Utils.crash_handler;

public class CrashTest extends AppTest {

	@BeforeClass
	public static void startServer() throws IOException {
		StubServer.start();
	}

	@Test
	public void uncaughtExceptionIsReportedAndEndsTheApp() throws Exception {
		// reports is static and the server lives across tests, so the list is cleared first. The
		// child gets this JVM's class path and hosts file, so its posts reach the StubServer
		// running here.
		StubServer.reports.clear();
		// uncaughtException ends with System.exit(10), so the crash runs in a child JVM
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Drobolectric.usePreinstrumentedJars=false",
				"-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
				"-cp", System.getProperty("java.class.path"),
				"org.junit.runner.JUnitCore", CrashRun.class.getName()).redirectErrorStream(true).start();
		// All output is read before waitFor so the child cannot block on a full pipe; stderr is
		// merged into the same stream.
		String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Exit code 10 shows that the handler itself ended the process, not a JUnit failure.
		assertEquals(out, 10, child.waitFor());
		// The file name is the fixed prefix, digits, then .cr. Its matching "gone" line must also
		// appear, which shows the file was removed after the report was sent.
		Matcher written = Pattern.compile("written (DALVORIO_Crash_MiguPay-\\d+\\.cr)").matcher(out);
		assertTrue(out, written.find());
		assertTrue(out, out.contains("gone " + written.group(1)));
		assertEquals(1, StubServer.reports.size());
		String report = StubServer.reports.get(0);
		// The report must contain the colon escaped as a backslash and a colon, in the style of a
		// Java properties file, next to the IMEI and channel key entries.
		assertTrue(report, report.contains("IllegalStateException\\: crash in a game thread")
				&& report.contains("IMEI=" + IMEI) && report.contains("DALVORIO_CHANNEL_KEY=gdbzlj2_cm"));
	}

	@Test
	public void reportsLeftFromBeforeAreSent() throws Exception {
		StubServer.reports.clear();
		final File old = new File(activity.getFilesDir(), "DALVORIO_Crash_MiguPay-1.cr");
		FileOutputStream out = new FileOutputStream(old);
		out.write("#DALVORIO\nSTACK_TRACE=old\n".getBytes(StandardCharsets.UTF_8));
		out.close();
		crash_handler.getInstance().sendPreviousReportsToServer();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !old.exists();
			}
		});
		// The file was written with LF line ends, but the server must receive CRLF ones. The test
		// waits for the file to be deleted before it reads reports.
		assertEquals(Arrays.asList("#DALVORIO\r\nSTACK_TRACE=old\r\n"), StubServer.reports);
	}
}
