/*
 * Maps pay-code names to billing details and routes each request to a payment class chosen by name
 * at runtime. init parses the DALVORIO_PAY_CODE string into payCodeMap. pay and payDobilling look
 * the name up, copy the four fields into Utils and post a message. The handler then reflectively
 * calls the static payDobilling of com.dalvorio.Utils plus pay_class_name. Results reach the
 * caller through onBackGame, and init must run before pay because payCodeMap stays null until
 * then.
 */
package com.dalvorio.Utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class Pay {
	private static HashMap<String, String> payCodeMap = null;
	private static DalvorioListener listener = null;
	private static boolean isJava = false;
	
	public static String pay_class_name = "";
	public static String payNum = "";

	public static void destory() {
		MiguPay.destory();
	}

	public static void init(String EnabledPayCode, boolean java) {
		Utils.textPrint("Utils.Pay.init()");
		String pay_code_str = Utils.get_string_value("DALVORIO_PAY_CODE");
		// Entries are split on underscores, and each entry's first comma separates the code from
		// its info; "a,c1,b1,Gem,100_b,c2" gives a→"c1,b1,Gem,100" and b→"c2". Entries with no
		// comma are dropped, and a repeated code keeps its last info.
		String[] pay_code_array = pay_code_str.split("_");
		payCodeMap = new HashMap<String, String>();
		for (int i = 0; i < pay_code_array.length; i++) {
			if (pay_code_array[i].indexOf(",") != -1) {
				String code = pay_code_array[i].substring(0,
						pay_code_array[i].indexOf(","));
				String code_info = pay_code_array[i].substring(pay_code_array[i]
						.indexOf(",") + 1);
				payCodeMap.put(code, code_info);
			}
		}
		Pay.isJava = java;
		MiguPay.init();
	}
	
	public static void onBackGame(String err_code, String err_msg) {
		// isJava, set by init, sends results to the listener saved by pay; otherwise they go to
		// Utils.callBackGame.
		if (isJava) {
			listener.onProcessFinish(err_code, err_msg);
		} else {
			Utils.callBackGame(err_code, err_msg);
		}
	}

	public static void pause() {
		MiguPay.pause();
	}

	public static void pay(String name, String orderId, DalvorioListener listener) {
		Pay.listener = listener;
		payDobilling("Pay", name, "", "", "");
	}

	public static void payDobilling(String pay, String name, String orderId,
			String bail, String number) {
		Utils.textPrint("Utils.Pay.payDobilling(" + pay + "," + name + ","
				+ orderId + "," + bail + "," + number + ")");
		// A name that contains a comma, or that is one of the listed command words, skips the
		// pay-code table and goes to the handler with only str_id set.
		if (name.split(",").length > 1 || name.equals("exit") || name.equals("more")
				|| name.equals("music") || name.equals("exitok")
				|| name.equals("getaccount") || name.equals("getmore")
				|| name.equals("getgameconfig") || name.equals("getchannelkey")
				|| name.equals("getcsnum")) {
			Message msg = mHandler.obtainMessage();
			msg.what = 9999;
			Bundle info = new Bundle();
			info.putString("str_id", name);
			info.putString("str_code", "");
			info.putString("str_billing", "");
			info.putString("str_name", "");
			info.putString("str_price", "");
			msg.setData(info);
			mHandler.sendMessage(msg);
		} else {
			if (!Utils.enablePay) {
				onBackGame("2", "L pay failed.");
			} else {
				String info = payCodeMap.get(name);
				if (info == null) {
					onBackGame("2", "Paycode" + name + "not exist.");
				} else {
					String[] pay_info = info.split(",");
					// The info must hold at least four comma-separated fields, in the order code,
					// billing, item name and price; any extra fields are ignored, so "c2" above is
					// reported as an error.
					if (pay_info.length < 4) {
						onBackGame("2", "Paycode" + name + "error.");
					} else {
						Utils.pay_type = pay_class_name;
						Utils.pay_code = pay_info[0];
						Utils.pay_billing = pay_info[1];
						Utils.pay_item_name = pay_info[2];
						Utils.pay_item_price = pay_info[3];
						payNum = name;
						// Posting to mHandler runs the dispatch on the looper of the thread that
						// first loaded Pay, not on the background thread that Dalvorio.pay uses.
						Message msg = mHandler.obtainMessage();
						msg.what = 9999;
						Bundle bundle = new Bundle();
						bundle.putString("str_id", "pay");
						bundle.putString("str_code", pay_info[0]);
						bundle.putString("str_billing", pay_info[1]);
						bundle.putString("str_name", pay_info[2]);
						bundle.putString("str_price", pay_info[3]);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	public static void resume() {
		MiguPay.resume();
		GameLog.getInstance().submitData();
	}

	private static Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Utils.textPrint("HHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH:"
					+ msg.what);
			switch (msg.what) {
			case 9999: {
				Utils.textPrint("MESSAGE_WHAT_TYPE.pay_billing");
				String strId = msg.getData().getString("str_id");
				String code = msg.getData().getString("str_code");
				String billing = msg.getData().getString("str_billing");
				String name = msg.getData().getString("str_name");
				String price = msg.getData().getString("str_price");
				boolean execute = false;
				Class<?>[] c = new Class[] { String.class, String.class,
						String.class, String.class, String.class };
				Method method = null;
				// The target class is resolved from pay_class_name each time a message is handled,
				// so changing that field redirects later payments; the method must be public
				// static and take five Strings.
				String className = "com.dalvorio.Utils." + pay_class_name;
				try {
					method = Class.forName(className).getMethod(
							"payDobilling", c);
				} catch (ClassNotFoundException e) {
					Utils.textPrint("Class not found:" + className);
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					Utils.textPrint("Method not found:payDobilling");
					e.printStackTrace();
				}
				if (method != null) {
					execute = true;
					try {
						method.invoke(null, strId, code, billing, name, price);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				// execute becomes true as soon as the method is found, even if invoke then throws,
				// so the "3" result is reported only when the class or method lookup fails.
				if (!execute) {
					onBackGame("3", "Pay interface init failed.");
					Toast.makeText(Utils.main_context,
							"Pay interface init failed.", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			default:
				break;
			}
			return true;
		}
	});
}
