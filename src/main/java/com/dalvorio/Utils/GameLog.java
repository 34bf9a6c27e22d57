/*
 * Stores game event codes in a private SharedPreferences file and uploads them in batches.
 * payDobilling posts the code to a static Handler, which calls saveLog on the singleton to write
 * it under a timestamped key and report the commit result through Utils.callBackGame. init sets
 * the account and starts a repeating Timer that calls submitData. submitData gathers every stored
 * value on a worker thread, posts them, and deletes the sent keys only when the server replies
 * "0". submitData reads msp before anything else, so init or saveLog must have set it first.
 */
package com.dalvorio.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GameLog {
	private static GameLog mLog = null;

	/** 处理日志入库的Handler */
	private static Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The Handler takes the Looper of the thread that loads the class, so saving runs on
			// that thread rather than on the caller's.
			String str_code = msg.getData().getString("str_code");
			switch (msg.what) {
			case 101:// 日志入库
				getInstance().saveLog(str_code);
				break;
			default:
				break;
			}
			return false;
		}
	});

	/** Editor */
	private SharedPreferences.Editor editor = null;
	/** SharedPreferences */
	private SharedPreferences msp = null;
	/** 保存信息名 */
	private String PREF_NAME = "GAME_LOG";
	/** 要传的账号 */
	private String account = "";
	/** 日志提交时间间隔，3分钟提交一次 */
	private int logInterval = 60 * 1000 * 3;
	/** 定时提交计时器 */
	private Timer logTimer = null;

	/**
	 * Base endpoint; submitData appends "account=" plus the game_user account to it.
	 */
	private String logAddress = "http://log20151208.gamestudio.example/game/log.php?";

	/** 防止同时多次提交 */
	private boolean logLock = false;

	/** 获得实例 */
	public static GameLog getInstance() {
		if (mLog == null) {
			mLog = new GameLog();
		}
		return mLog;
	}

	/** 私有构造函数 */
	private GameLog() {

	}

	/** 初始化SharedPreferences和Editor */
	private void getSpAndSpEditor() {
		// Both objects are made once and target the same preferences file.
		if (msp == null) {
			msp = Utils.main_context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
		if (editor == null) {
			editor = Utils.main_context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		}
	}

	/** 日志入口<br>
	 *  只入库，待提交
	 */
	public static void payDobilling(String pay, String code, String billing, String name, String price) {
		Utils.textPrint("Utils.GameLog.payDobilling(" + pay + "," + billing + "," + code + "," + name + "," + price + ")");
		Message msg = mHandler.obtainMessage();
		msg.what = 101;
		Bundle bundle = new Bundle();
		// Only code is stored; the other arguments are only printed.
		bundle.putString("str_code", code);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/** 日志入库 */
	private void saveLog(String code) {
		// Keys are GAME_LOG_<millis>; a second save in the same millisecond reuses the key and
		// replaces the earlier code.
		String key = PREF_NAME + "_" + System.currentTimeMillis();
		getSpAndSpEditor();
		editor.putString(key, code);
		// Reports "1" with the key when the write is stored and "2" when the commit fails.
		if (editor.commit()) {
			Utils.callBackGame("1", key);
		} else {
			Utils.callBackGame("2", key);
		}
	}

	/** 记录日志初始化（要传的账号）<br>
	 *  账号值 ：<br>
	 *  game 游戏id<br>
	 *  user 账号
	 */
	public void init(int game, String user) {
		Utils.textPrint("Utils.GameLog.init()");
		// Only the first init schedules the timer: first run after 180000 ms, then every 180000
		// ms. Later calls only update the account.
		if (logTimer == null) {
			logTimer = new Timer();
			logTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					submitData();
				}
			}, logInterval, logInterval);
		}
		getSpAndSpEditor();
		// Game 7 with user "abc" gives account "7_abc".
		account = "" + game + "_" + user;

	}

	/** 提交日志 */
	public void submitData() {
		Utils.textPrint("Utils.GameLog.submitData()");
		if (!Utils.isLog||logLock) {
			return;
		}
		
		// With nothing stored, no thread is started and nothing is sent.
		if (msp.getAll().size() == 0) {
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				logLock = true;
				Utils.textPrint("Utils.GameLog.submitData().start");
				getSpAndSpEditor();
				Map<String, ?> maps = msp.getAll();
				ArrayList<String> arr = new ArrayList<String>();
				for (String key : maps.keySet()) {
					String str = msp.getString(key, "");
					if (!"".equals(str)) {
						arr.add(str);
					}
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The list is sent as one string, so codes "x" and "y" become data=[x, y].
				params.add(new BasicNameValuePair("data", arr.toString()));
				// Only a trimmed reply of "0" counts as accepted. Any other reply keeps the
				// entries for the next tick, and only keys read into maps are removed.
				if ("0".equals(Utils.post(logAddress + "account=" + account, params).trim())) {
					for (String key : maps.keySet()) {
						editor.remove(key);
					}
					editor.commit();
				}
				// Starts the periodic timer when submitData ran before init created it.
				if (logTimer == null) {
					logTimer = new Timer();
					logTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							submitData();
						}
					}, logInterval, logInterval);
				}
				logLock = false;
			}
		}).start();

	}

}
