/*
 * Process-wide uncaught-exception handler that turns a crash into a properties report and uploads
 * it. init saves the context and the previous default handler, then installs this singleton. On a
 * crash it shows a toast and collects app, device and Build fields. It writes them with the stack
 * trace to a file in the app's files directory and posts every pending report, each on its own
 * thread. It then waits three seconds and kills the process.
 */
package com.dalvorio.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class crash_handler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "crash_handler";
	public static final boolean DEBUG = true;
	/**
	 * Created on the first getInstance call; init must run before any crash, so that mContext is
	 * set for the toast, the package lookup and the file writes.
	 */
	private static crash_handler INSTANCE;
	private Context mContext;
	/**
	 * Kept across collections, so every report stores all keys gathered so far, including the
	 * latest STACK_TRACE.
	 */
	private Properties mDeviceCrashInfo = new Properties();
	private static final String VERSION_NAME = "versionName";
	private static final String VERSION_CODE = "versionCode";
	private static final String STACK_TRACE = "STACK_TRACE";
	private static final String CRASH_REPORTER_EXTENSION = ".cr";
	private static final String REPORT_POST_ADDRESS = "http://crash-report.example/crash/crash_report.php";
	private static final String POST_SUCCESS = "";
	private static final String DALVORIO_IDENTIFIER = "DALVORIO";
	private static final String PHP_LINE_END_IDENTIFIER = "\r\n";
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private crash_handler() {

	}

	private String[] getCrashReportFiles(Context ctx) {
		File filesDir = ctx.getFilesDir();

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Only names with the prefix that saveCrashInfoToFile gives every report are
				// accepted; list returns null if the directory cannot be read.
				return name.startsWith(DALVORIO_IDENTIFIER);
			}
		};
		return filesDir.list(filter);
	}

	public static crash_handler getInstance() {
		if (INSTANCE == null)
			INSTANCE = new crash_handler();
		return INSTANCE;
	}

	private boolean handleException(Throwable ex) {
		if (ex != null) {
			if (DEBUG) {
				final String msg = ex.getLocalizedMessage();
				new Thread() {

					@Override
					public void run() {
						// A Toast needs a Looper on the thread that shows it, so this thread
						// prepares one and loops to keep the toast alive.
						Looper.prepare();
						Toast.makeText(mContext, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + msg,
								Toast.LENGTH_LONG).show();
						Looper.loop();
					}

				}.start();
			}

			collectCrashDeviceInfo(mContext);

			saveCrashInfoToFile(ex);
			sendCrashReportsToServer(mContext);
		}
		return true;
	}

	private void postReport(final File file) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					BufferedReader reader = new BufferedReader(
							new FileReader(file));
					try {
						StringBuffer sb = new StringBuffer();
						String line = null;
						while ((line = reader.readLine()) != null) {
							// Each line is rejoined with CRLF before encoding; the signature is
							// Utils.MD5 of that same joined text followed by the extension string.
							sb.append(line).append(PHP_LINE_END_IDENTIFIER);
						}
						params.add(new BasicNameValuePair("dalvorio_crash_report",
								URLEncoder.encode(sb.toString(), "UTF-8")));
						String sign = Utils.MD5(sb.toString()
								+ CRASH_REPORTER_EXTENSION);
						params.add(new BasicNameValuePair(
								"dalvorio_crash_sighnature", URLEncoder.encode(sign,
										"UTF-8")));
					} finally {
						reader.close();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Any read or encoding failure abandons this upload and keeps the file for a
					// later attempt.
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

				String ret = Utils.post(REPORT_POST_ADDRESS, params);

				// The file is removed only when the trimmed reply equals POST_SUCCESS; any other
				// reply leaves it to be sent again by a later crash or by
				// sendPreviousReportsToServer.
				if (ret.trim().equals(POST_SUCCESS)) {
					file.delete();
				}
			}
		}).start();
	}

	private String saveCrashInfoToFile(Throwable ex) {
		StringWriter info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = info.toString();
		printWriter.close();
		mDeviceCrashInfo.put(STACK_TRACE, result);

		String fileName = null;

		try {
			long timestamp = System.currentTimeMillis();
			// Names look like DALVORIO_Crash_<pay_type>-<millis>.cr; the shared prefix is what
			// getCrashReportFiles matches.
			fileName = DALVORIO_IDENTIFIER + "_Crash_" + Utils.pay_type
					+ "-" + timestamp + CRASH_REPORTER_EXTENSION;
			File filesDir = mContext.getFilesDir();
			File trace = new File(filesDir, fileName);
			FileOutputStream trace_out = new FileOutputStream(trace);
			try {
				mDeviceCrashInfo.store(trace_out, DALVORIO_IDENTIFIER);
				trace_out.flush();
			} finally {
				trace_out.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing report file..."
					+ fileName, e);
			// A null return means that no report file was written.
			fileName = null;
		}
		return fileName;
	}

	private void sendCrashReportsToServer(Context ctx) {
		String[] crFiles = getCrashReportFiles(ctx);
		if (crFiles != null && crFiles.length > 0) {
			// The TreeSet sorts the names and drops duplicates, so posts are started in name
			// order; each runs on its own thread, so the order in which they finish is not fixed.
			TreeSet<String> sortedFiles = new TreeSet<String>();
			sortedFiles.addAll(Arrays.asList(crFiles));

			File dirs = ctx.getFilesDir();
			for (String fileName : sortedFiles) {
				File cr = new File(dirs, fileName);
				postReport(cr);
			}
		}
	}

	public void collectCrashDeviceInfo(Context ctx) {

		mDeviceCrashInfo.put("SDK_VERSION", Utils.sdk_version);
		mDeviceCrashInfo.put("IMEI", Utils.device_imei);
		mDeviceCrashInfo.put("IMSI", Utils.IMSI);
		mDeviceCrashInfo.put("DALVORIO_CHANNEL_KEY", Utils.zhuque_channel_key);
		mDeviceCrashInfo.put("DALVORIO_CHANNEL_ID", String.valueOf(Utils.zhuque_channel_id));
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "not set"
						: pi.versionName;
				String versionCode = String.valueOf(pi.versionCode);
				mDeviceCrashInfo.put(VERSION_NAME, versionName);
				mDeviceCrashInfo.put(VERSION_CODE, versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Error while collect package info", e);
		}
		// Every declared Build field is read reflectively and stored under its own name as a
		// string; a field that cannot be read is logged and skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				mDeviceCrashInfo.put(field.getName(),
						String.valueOf(field.get(null)));
				if (DEBUG) {
					Log.d(TAG, field.getName() + " : " + field.get(null));
				}
			} catch (Exception e) {
				Log.e(TAG, "Error while collect crash info", e);
			}
		}
	}

	public void init(Context ctx) {
		mContext = ctx;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void sendPreviousReportsToServer() {
		sendCrashReportsToServer(mContext);
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns true in every case, so control always reaches the else branch,
		// where the sleep gives the toast and upload threads three seconds before the process is
		// killed.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e(TAG, "Error : ", e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
