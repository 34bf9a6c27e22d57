/*
 * Connects game requests to the cn.cmgame GameInterface billing SDK. payDobilling sends "pay" to
 * the SDK's billing flow; any other string is a comma list of query names that switchFun turns
 * into handler messages. Each handler method fills a status field, through an SDK call or from
 * Utils state, and calls myBackGame. myBackGame counts completions; when the count reaches funSum
 * it answers through Pay.onBackGame with the statuses in request order plus a config string. init
 * must run first to start the SDK and set Pay.pay_class_name.
 */
package com.dalvorio.Utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.cmgame.billing.api.GameInterface;

public class MiguPay {
	/** 客户端请求数据 */
	public static String requestStr = null;

	/** 请求功能数目 */
	private static int funSum = 0;
	/** 已完成的请求功能数目 */
	private static int curFunSum = 0;
	/**
	 * Per-query answers read by switchBackGameId; "3" is the starting value, and each field keeps
	 * its last value between requests.
	 */
	private static String exitStatus = "3";
	private static String exitOkStatus = "3";
	private static String musicStatus = "3";
	private static String moreStatus = "3";
	
	/** 是否有更多游戏可点击 */
	private static String isMoreDisplay = "3";
	/** 是否已经调用游戏初始化接口 */
	private static String isGameConfig = "2";
	
	private static String account = "3";
	private static String channelkey = "3";
	private static String csNum = "3";

	/** 初始化 */
	public static void init() {
		Utils.textPrint("Utils.MiguPay.init()");
		// Needs Utils.main_activity set before this call.
		GameInterface.initializeApp(Utils.main_activity);
		Pay.pay_class_name = "MiguPay";

	}

	/** 暂停 */
	public static void pause() {

	}

	/** 重新开始 */
	public static void resume() {

	}
	/** 摧毁 */
	public static void destory() {

	}
	/** 计费回调处理 */
	private static GameInterface.IPayCallback callback = new GameInterface.IPayCallback() {
		// Code 1 reports "1"; 4 and every other code report "2". billingIndex is passed through unchanged.
		public void onResult(int resultCode, String billingIndex, Object obj) {
			if (1 == resultCode) {
				Pay.onBackGame("1", billingIndex);
			} else if (4 == resultCode) {
				Pay.onBackGame("2", billingIndex);
			} else {
				Pay.onBackGame("2", billingIndex);
			}
		}
	};

	/** 处理回调 */
	private static void myBackGame() {
		// Answers can arrive in any order; only the count matters, and the reply is built once it
		// equals funSum.
		curFunSum++;
		if (curFunSum == funSum) {
			// The reply follows requestStr order, not completion order.
			String[] strs = requestStr.split(",");
			StringBuffer requestId = new StringBuffer();
			StringBuffer requestResult = new StringBuffer();
			requestStr = "";
			for (String str : strs) {
				requestId.append(switchBackGameId(str)).append(",");
				// Only getgameconfig adds text to the result string; every other name adds
				// nothing.
				requestResult.append(switchBackGameStr(str));
			}
			// Drops the trailing comma. For example, "exit,music" with exit cancelled and music on
			// builds "0,1," and sends "0,1" with an empty result.
			requestId.deleteCharAt(requestId.lastIndexOf(","));
			// Resets the counter for the next request; funSum is set again by switchFun.
			curFunSum = 0;
			Pay.onBackGame(requestId.toString(), requestResult.toString());
		}
	}

	/**
	 * 回调转换
	 * 
	 * @param str
	 *            请求值
	 * @return 回调值
	 */
	private static String switchBackGameId(String str) {
		Utils.textPrint("Utils.MiguPay.switchBackGameId(" + str + ")");
		
		if (str.equals("exit")) {
			return exitStatus;
		} else if (str.equals("more")) {
			return isMoreDisplay;
		} else if (str.equals("music")) {
			return musicStatus;
		} else if (str.equals("exitok")) {
			return exitOkStatus;
		} else if (str.equals("getaccount")) {
			return account;
		} else if (str.equals("getmore")) {
			return moreStatus;
		} else if (str.equals("getgameconfig")) {
			return isGameConfig;
		} else if (str.equals("getchannelkey")) {
			return channelkey;
		} else if (str.equals("getcsnum")) {
			return csNum;
		}
		// Any name without a case answers "3".
		return "3";
	}
	/** 回调转换 */
	private static String switchBackGameStr(String str) {
		if (str.equals("getgameconfig")) {
			// The config string is sent only after onGetGameConfig has seen a login.
			if (isGameConfig.equals("1")) {
				return Utils.getGameStr();
			} else {
				return "";
			}
		}
		return "";
	}

	/** 回调处理逻辑合集 */
	private static void switchFun(String str) {
		String[] strs = str.split(",");

		// Every name counts toward funSum, including names with no case below and "pay" inside a
		// list; those are counted at once and answer "3".
		funSum = strs.length;
		for (String string : strs) {
			Utils.textPrint(string);
			// Known names are answered later on the handler thread. Unknown names call myBackGame
			// at once on the caller's thread, so a list of only unknown names is answered before
			// payDobilling returns.
			if (string.equals("exit")) {
				Message message = mHandler.obtainMessage();
				message.what = 8102;
				mHandler.sendMessage(message);
			} else if (string.equals("more")) {
				Message message = mHandler.obtainMessage();
				message.what = 8103;
				mHandler.sendMessage(message);
			} else if (string.equals("music")) {
				Message message = mHandler.obtainMessage();
				message.what = 8104;
				mHandler.sendMessage(message);
			} else if (string.equals("exitok")) {
				Message message = mHandler.obtainMessage();
				message.what = 8105;
				mHandler.sendMessage(message);
			} else if (string.equals("getaccount")) {
				Message message = mHandler.obtainMessage();
				message.what = 8106;
				mHandler.sendMessage(message);
			} else if (string.equals("getmore")) {
				Message message = mHandler.obtainMessage();
				message.what = 8107;
				mHandler.sendMessage(message);
			} else if (string.equals("getgameconfig")) {
				Message message = mHandler.obtainMessage();
				message.what = 8108;
				mHandler.sendMessage(message);
			} else if(string.equals("getchannelkey")){
				Message message = mHandler.obtainMessage();
				message.what = 8109;
				mHandler.sendMessage(message);
			} else if(string.equals("getcsnum")){
				Message message = mHandler.obtainMessage();
				message.what = 8110;
				mHandler.sendMessage(message);
			} else {
				myBackGame();
			}
		}

	}

	/** 付费点逻辑合集 */
	public static void payDobilling(String pay, String code, String billing, String name, String price) {
		Utils.textPrint("Utils.MiguPay.payDobilling(" + pay + "," + code + "," + billing + "," + name + "," + price + ")");
		// Saved even for "pay", since myBackGame later splits it to build the reply.
		requestStr = pay;
		// Only the exact string "pay" starts billing, and its answer comes from the SDK callback.
		// A list that contains "pay" goes through switchFun instead.
		if (pay.equals("pay")) {
			Message message = mHandler.obtainMessage();
			message.what = 8101;
			Bundle bundle = new Bundle();
			bundle.putString("str_billing", billing);
			bundle.putString("str_code", code);
			bundle.putString("str_name", name);
			bundle.putString("str_price", price);
			message.setData(bundle);
			mHandler.sendMessage(message);
		} else {
			switchFun(pay);
		}
	}

	/** 消息回调处理 */
	private static Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only the billing message carries a bundle; for other messages these strings are
			// null.
			String str_code = msg.getData().getString("str_code");
			String str_billing = msg.getData().getString("str_billing");
			String str_name = msg.getData().getString("str_name");
			String str_price = msg.getData().getString("str_price");

			Utils.textPrint("HHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH:"+msg.what);
			switch (msg.what) {
			case 8100:
				onStart();
				break;
			case 8101:
				onOpen(str_billing, str_code, str_name, str_price);
				break;
			case 8102:// exit
				onExit();
				break;
			case 8103:// more
				onMore();
				break;
			case 8104:// music
				onMusic();
				break;
			case 8105:// exitok
				onExitOk();
				break;
			case 8106:// getaccount
				onGetAccount();
				break;
			case 8107:// getmore
				onGetMore();
				break;
			case 8108:// getgameconfig
				onGetGameConfig();
				break;
			case 8109:// getchannelkey
				onGetChannelKey();
				break;
			case 8110:// getcsnum
				onGetCsNum();
				break;
			default:
				break;
			}

			return false;
		}
	});

	/** 起动 */
	private static void onStart() {
		Utils.textPrint("Utils.MiguPay.start()");
	}

	/** 支付 */
	private static void onOpen(String str_billing, String str_code, String str_name, String str_price) {

		Utils.textPrint("Utils.MiguPay.open()");

		// Only the code reaches the SDK; billing, name and price ride in the bundle but are not used here.
		GameInterface.doBilling(Utils.main_context, true, true, str_code, null, callback);
	}

	/** 弹出退出确认界面 */
	private static void onExit() {
		Utils.textPrint("----------Utils.MiguPay.onExit--------------");

		// The answer waits for the user's choice in the SDK exit dialog: confirm sets "1", cancel
		// sets "0".
		GameInterface.exit(Utils.main_context, new GameInterface.GameExitCallback() {
			@Override
			public void onConfirmExit() {
				Utils.textPrint("----------Utils.MiguPay.onExit--------------");
				exitStatus = "1";
				myBackGame();
			}

			@Override
			public void onCancelExit() {
				Utils.textPrint("----------Utils.MiguPay.onExitCancel--------------");
				exitStatus = "0";
				myBackGame();
			}
		});
	}

	/** 判断游戏是否弹出确定退出界面 */
	private static void onExitOk() {
		Utils.textPrint("----------Utils.MiguPay.onExitOk--------------");
		// Answers "3" on every call.
		exitOkStatus = "3";
		myBackGame();
	}

	/** 获得账号 */
	private static void onGetAccount() {
		Utils.textPrint("----------Utils.MiguPay.onGetAccount--------------");
		
		// Channel key "ch" and IMEI "123" give account "ch_123".
		account = Utils.zhuque_channel_key + "_" + Utils.device_imei;
		myBackGame();
	}

	/** 获得更多游戏开关 */
	private static void onGetMore() {
		Utils.textPrint("----------Utils.MiguPay.onGetMore--------------");

		if (Utils.enableMG) {
			moreStatus = "1";
		} else {
			moreStatus = "3";
		}

		myBackGame();
	}

	/** 游戏在平台数据初始化配置 */
	private static void onGetGameConfig() {
		Utils.textPrint("----------Utils.Pay.onGetGameConfig--------------");
		// Without a login, the earlier value is kept; no code here sets it back to "2" once it is
		// "1".
		if (Utils.isLogin) {
			isGameConfig = "1";
		}
		myBackGame();
	}
	

	/** 弹出更多界面 */
	private static void onMore() {
		Utils.textPrint("----------Utils.MiguPay.onExit--------------");

		if (Utils.enableMG) {
			isMoreDisplay = "1";
		} else {
			isMoreDisplay = "3";
		}
		
		// The more-games view opens whatever enableMG is, and the answer is counted without
		// waiting for the view.
		GameInterface.viewMoreGames(Utils.main_context);
		myBackGame();
	}

	/** 判断背景音乐开关 */
	private static void onMusic() {
		Utils.textPrint("----------Utils.MiguPay.onMusic--------------");

		// "1" when the SDK reports music enabled, otherwise "2".
		musicStatus = GameInterface.isMusicEnabled() ? "1" : "2";

		myBackGame();
	}
	/** 获得渠道key */
	private static void onGetChannelKey() {
		Utils.textPrint("----------Utils.Pay.onGetChannelKey--------------");
		
		channelkey = Utils.zhuque_channel_key;
		myBackGame();
	}
	/** 获得csNum */
	private static void onGetCsNum() {
		Utils.textPrint("----------Utils.Pay.onGetCsNum--------------");
		
		// Takes the value from Utils.getCsNum and reports it as the answer for getcsnum.
		csNum = Utils.getCsNum();
		myBackGame();
	}
}
