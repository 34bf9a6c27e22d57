package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the carrier billing SDK, which can't be had here. It holds only what MiguPay calls.
 * doBilling answers unpaid unless a test has called setPaid(true); exit shows a plain confirm
 * dialog; more games can't be shown, and music is on.
 */
public class GameInterface {
	public static final int BILLING_RESULT_SUCCESS = 1;
	public static final int BILLING_RESULT_FAILED = 2;

	private static boolean paid = false;

	public interface IPayCallback {
		public void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		public void onConfirmExit();

		public void onCancelExit();
	}

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		GameInterface.paid = paid;
	}

	/**
	 * The body is empty here, while the billing SDK's initializeApp sets the SDK up for the
	 * activity.
	 */
	public static void initializeApp(Activity activity) {
	}

	public static void doBilling(Context context, boolean isRepeated, boolean useSms,
			String billingIndex, String cpParam, IPayCallback callback) {
		callback.onResult(paid ? BILLING_RESULT_SUCCESS : BILLING_RESULT_FAILED, billingIndex, null);
	}

	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context).setMessage("Exit?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				}).setCancelable(false).show();
	}

	public static void viewMoreGames(Context context) {
	}

	public static boolean isMusicEnabled() {
		return true;
	}
}
