/*
 * Statistics backend with the same shape as Share. payDobilling posts message 101 carrying its
 * arguments, and the handler hands them to open_sdk, which reports "1" through Utils.callBackGame
 * with the code as the message. payStat, pause, resume and destory do nothing.
 */
package com.dalvorio.Utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class Stat {

	public static void destory() {}

	public static void init() {
		Utils.textPrint("Utils.Stat.init()");
	}

	/**
	 * The arguments arrive in the order used by Pay's reflective call: id, code, billing, item
	 * name, price.
	 */
	public static void payDobilling(String pay, String code, String billing,
			String name, String price) {
		Utils.textPrint("Utils.Stat.payDobilling(" + pay + "," + billing + ","
				+ code + "," + name + "," + price + ")");
		Message msg = mHandler.obtainMessage();
		msg.what = 101;
		Bundle info = new Bundle();
		info.putString("str_pay", pay);
		info.putString("str_billing", billing);
		info.putString("str_code", code);
		info.putString("str_name", name);
		info.putString("str_price", price);
		msg.setData(info);
		mHandler.sendMessage(msg);
	}

	public static void payStat(String level) {}

	public static void pause() {}

	public static void resume() {}

	private static void start_sdk() {
		Utils.textPrint("Utils.Stat.start_sdk()");
	}
	
	private static void open_sdk(String strCode, String strBilling, String strName, String price) {
		Utils.textPrint("Utils.Stat.open_sdk()");
		// Whether or not the code is "activate", the result is "1" with strCode as the message.
		if (strCode.equals("activate")) {
			Utils.callBackGame("1", strCode);
		} else {
			Utils.callBackGame("1", strCode);
		}
	}

	private static Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String strBilling = msg.getData().getString("str_billing");
			String strCode = msg.getData().getString("str_code");
			String strName = msg.getData().getString("str_name");
			String price = msg.getData().getString("str_price");
			switch (msg.what) {
			case 100:
				Stat.start_sdk();
				break;
			case 101:
				Stat.open_sdk(strCode, strBilling, strName, price);
				break;
			default:
				break;
			}
			// As in Share, returning false lets Handler.handleMessage run after this callback.
			return false;
		}
	});
}
