/*
 * Base for the Robolectric tests. Before each test it grants READ_PHONE_STATE, fakes the IMEI,
 * clears the ShadowUtils records and lets a subclass adjust the installed app. It then builds the
 * activity and runs it up to resumed with setup(). Answers arrive from worker threads or posted
 * runnables, so the await helpers poll a condition while draining the main looper. pay turns one
 * Dalvorio.pay call into its single answer.
 */
package com.yq.gdbzlj2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dalvorio.Utils.Dalvorio;
import com.dalvorio.Utils.DalvorioListener;
import com.dalvorio.Utils.Utils;

/** Starts the app as Android does, with the phone permission granted, and records the answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String IMEI = "860000000000001";

	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;
	/**
	 * The list is synchronized because the listener may add to it from another thread while the
	 * test thread polls its size.
	 */
	protected final List<String[]> answers = Collections.synchronizedList(new ArrayList<String[]>());
	protected final DalvorioListener listener = new DalvorioListener() {
		@Override
		public void onProcessFinish(String err_code, String err_msg) {
			answers.add(new String[] { err_code, err_msg });
		}
	};

	@Before
	public void startApp() {
		Application app = RuntimeEnvironment.getApplication();
		// The permission and device id are set before the activity is built, because
		// AppActivityTest expects Utils.device_imei to equal IMEI after onCreate.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
		// The ShadowUtils lists are static and outlive each test, so they are emptied before the
		// new activity can record anything.
		ShadowUtils.calls.clear();
		ShadowUtils.threads.clear();
		// This runs before buildActivity, so changes such as manifest metadata are already in
		// place when onCreate reads them.
		beforeStart(app);
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	/** What a test changes in the installed app before it starts. */
	protected void beforeStart(Application app) {
	}

	/** Runs the main looper until done holds; background threads post to it. */
	protected static void await(Callable<Boolean> done) throws Exception {
		// The limit is 15 seconds. Each pass sleeps 10 ms and then idles the main looper, so
		// runnables that worker threads posted with runOnUiThread run here on the test thread.
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the statistics login's reply to be applied. */
	protected static void awaitLogin() throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Utils.isLogin;
			}
		});
	}

	protected static void await(final List<?> list, final int n) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.size() >= n;
			}
		});
	}

	/** After an exit request: no answer until one of the exit dialog's buttons is pressed. */
	protected static void pressExitButton(List<?> results, int button) throws Exception {
		int before = results.size();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing();
			}
		});
		assertEquals(before, results.size());
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		await(results, before + 1);
	}

	/** What the game does: Dalvorio.pay, then its one answer. */
	protected String[] pay(String name) throws Exception {
		answers.clear();
		Dalvorio.pay(name, "", listener);
		await(answers, 1);
		// One more idle lets a second answer that was already posted arrive, so the size check
		// below catches a duplicate.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, answers.size());
		return answers.get(0);
	}
}
