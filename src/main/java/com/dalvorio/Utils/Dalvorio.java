/*
 * Public entry point that forwards lifecycle calls to Pay and lets only one payment run at a time.
 * pay wraps the caller's listener so that the busy flag clears when the result arrives, then runs
 * Pay.pay on a new thread.
 */
package com.dalvorio.Utils;

import android.app.Activity;

public class Dalvorio {
	public static final String DALVORIO_SUCCESS = "1";
	public static final String DALVORIO_CANCEL = "0";
	public static final String DALVORIO_FAILED = "2";
	public static final String DALVORIO_NO_EXIST = "3";

	/**
	 * Set before the worker thread starts and cleared by the wrapping listener, so a second pay
	 * issued before the result arrives gets DALVORIO_FAILED at once.
	 */
	private static boolean isPaying = false;

	public static void destroy() {
		Pay.destory();
	}

	public static void init(Activity activity) {
		Utils.init(activity, "cn", "", "");
		Pay.init("", true);
	}

	public static void pause() {
		Pay.pause();
	}

	public static void pay(final String name, final String orderId,
			final DalvorioListener listener) {
		if (isPaying) {
			if (listener != null) {
				listener.onProcessFinish(Dalvorio.DALVORIO_FAILED,
						"A payment is processing.");
			}
		} else {
			final DalvorioListener tempListener = new DalvorioListener() {

				@Override
				public void onProcessFinish(String err_code, String err_msg) {
					// Clearing the flag before forwarding lets the caller start a new payment from
					// inside its own callback.
					isPaying = false;
					if (listener != null) {
						listener.onProcessFinish(err_code, err_msg);
					}
				}
			};
			isPaying = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					Pay.pay(name, orderId, tempListener);
				}
			}).start();
		}
	}

	public static void resume() {
		Pay.resume();
	}
}
