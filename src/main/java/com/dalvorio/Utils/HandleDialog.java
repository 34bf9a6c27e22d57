/*
 * Keeps at most one spinner dialog open, held in a static field. showProgressDialog builds and
 * shows one only when none exists. closeProgressDialog and any dismissal clear the field, so the
 * next show builds a new dialog.
 */
package com.dalvorio.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class HandleDialog {
	private static ProgressDialog mDialog;

	/**
	 * 关闭手机处理进度对话框
	 */
	public static void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * 显示手机处理进度
	 */
	public static void showProgressDialog(Context activity) {
		if (mDialog == null) {
			mDialog = new ProgressDialog(activity);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在处理，请等待...");
			mDialog.setIndeterminate(false);
			// Cancelable, but the key listener below consumes Back and outside touches are off.
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clears the field on every dismissal, not only through closeProgressDialog.
					mDialog = null;
				}
			});
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returning true consumes the Back key, so it leaves the dialog open.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
			mDialog.show();
		}

	}

}
