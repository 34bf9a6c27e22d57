/*
 * Acts as the static bridge between an Android activity and a Cocos2d-x game. init records the
 * activity and copies device, telephony, Wi-Fi, screen, CPU and memory details into public static
 * fields, so it must run before most other methods, which dereference main_context. loginSetting
 * turns a server JSON reply into feature flags and starts game logging. payDobilling stores the
 * purchase fields and posts a message to mHandler, which calls a pay class by reflection;
 * callBackGame sends results back to native code on the GL thread. MD5, HTTP GET/POST, manifest
 * meta-data reads and order-id generators round out the helpers.
 */
package com.dalvorio.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * Both values are milliseconds, so 10*1000 gives 10 seconds; only get applies them, while post
	 * keeps the client defaults.
	 */
	private static final int REQUEST_TIMEOUT = 10*1000;
	private static final int SO_TIMEOUT = 10*1000;

	/**
	 * init leaves this empty once it finishes; the subscriber id itself is kept in phone_imsi.
	 */
	public static String IMSI;						//IMSI号
	public static int ProvidersId;					//运行商编号
	public static String ProvidersName;				//运营商名称

	/**
	 * Null until init runs; init stores the same activity in main_context.
	 */
	public static Activity main_activity = null;					// 主程
	public static Context main_context = null;
	public static TelephonyManager telephonyManager;// 电话管理器

	public static String sdk_version = "9.0";
	public static String pay_class_name = "";
	/**
	 * Stays "unknown" when init's Wi-Fi lookup throws or yields a null or empty address.
	 */
	public static String MAC = "unknown";					// 设备MAC地址
	/**
	 * The key comes from the manifest meta-data entry DALVORIO_CHANNEL_KEY in init; the id comes
	 * from sdk.channel_id in loginSetting and is passed to GameLog.
	 */
	public static String zhuque_channel_key = "";
	public static int zhuque_channel_id = 0;
	
	/** 包名*/
	public static String package_name = "";
	/** 设备--序列号 (android_id) */
	public static String android_id = "";
	/** 设备--IMEI(device_id)*/
	public static String device_imei = "";
	/** 设备--名称*/
	public static String device_name = "";
	/** 设备--品牌*/
	public static String device_brand = "";
	/** 设备--型号*/
	public static String device_model = "";
	/** 设备--主板*/
	public static String device_board = "";
	/** 设备--硬件管理ID */
	public static String device_manuid = "";
	/** 设备--生产厂商*/
	public static String device_manufacturer = "";
	/** 设备--操作系统*/
	public static String device_os = "";
	/** 设备--操作系统版本*/
	public static String device_version = "";
	/** 网络--状态*/
	public static String network_type = "";
	/** 网络--MAC*/
	public static String network_mac = "";
	/** 网络--IP*/
	public static String network_ip = "";
	/** 网络--注册国家ISO*/
	public static String network_country_iso = "";
	/** 网络--运营商编号*/
	public static String network_operator = "";
	/** 网络--运营商名称*/
	public static String network_operator_name = "";
	/** 系统--国家*/
	public static String local_country = "";
	/** 系统--语言*/
	public static String local_language = "";
	/** 系统--时区*/
	public static String local_timezone = "";
	/** 手机--类型*/
	public static String phone_type = "";
	/** 手机--IMSI*/
	public static String phone_imsi = "";
	/** 手机--号码*/
	public static String phone_tel = "";
	/** SIM--国家ISO*/
	public static String sim_country_iso = "";
	/** SIM--运营商编号*/
	public static String sim_operator = "";
	/** SIM--运营商名称*/
	public static String sim_operator_name = "";
	/** SIM--序列号*/
	public static String sim_number = "";
	/** SIM--状态*/
	public static String sim_state = "";
	/** 屏幕--宽度*/
	public static String screen_width = "";
	/** 屏幕--高度*/
	public static String screen_height = "";
	/** 屏幕--密度*/
	public static String screen_density = "";
	/**
	 * These two hold the raw first line of the cpu0 sysfs frequency files; they are null when a
	 * file can't be read.
	 */
	public static String cpuratiomax = "";
	public static String cpuratiocur = "";
	/**
	 * Holds the MemTotal value from getTotalMemory, for example "2048000 kB".
	 */
	public static String menoryratio = "";		// 内存
	/**
	 * For a GSM cell, cid is the cell id and lcaid the LAC; for any other cell location, init
	 * stores the CDMA base station id and network id instead.
	 */
	public static String cid = "";				// CDMA，GSM
	public static String lcaid = "";			// CDMA，GSM
	
	
	/**
	 * payDobilling writes these fields; resettingPay clears all of them except pay_type.
	 */
	public static String pay_type = "";
	public static String pay_billing = "";
	public static String pay_code = "";
	public static String pay_item_name = "";
	public static String pay_item_price = "";
	
	public static boolean isDemo = false;
	/**
	 * Only the one-argument textPrint checks this switch.
	 */
	public static boolean isTextPrint = true;					// 是否打印

	public static String[] myImei = {"860311027391242","864895020464150","356222053785580","865316029577073","99000505193150","354960059721560"};
	/**
	 * loginSetting sets this in its finally block, so it becomes true even when the JSON fails to
	 * parse.
	 */
	public static boolean isLogin = false;
	
	/**
	 * loginSetting only moves these flags one way (on, or off for enablePay) when a value of 1
	 * arrives; a later reply with 0 does not restore the default.
	 */
	public static boolean enableMG = false;
	public static boolean enablePay = true;
	public static boolean smsHide = false;
	public static boolean adPop = false;
	public static boolean isLog = false;

	/**
	 * gameStr holds the whole login JSON as re-serialized by JSONObject, and csNum holds
	 * sdk.csnum; both are read through their getters.
	 */
	private static String gameStr = "";
	private static String csNum = "";

	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes, always 32 characters, or null if the
	 * digest or encoding is unavailable.
	 */
	public static String MD5(String str) {
		String md5 = null;
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			digest = md.digest(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return md5;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return md5;
		}

		StringBuilder sb = new StringBuilder(digest.length * 2);

		for (byte b : digest) {
			// Pads single-digit bytes: 0x0a gives "0a" rather than "a", and b=-1 masks to 255 and
			// gives "ff", which keeps the length fixed.
			if ((b & 0xff) < 0x10)
				sb.append("0");
			sb.append(Integer.toHexString(b & 0xff));
		}

		md5 = sb.toString();

		return md5;
	}

	// c++回调函数
	public native static void payBackAction(String str_pay, String str_billing);

	/**
	 * payBackAction is native and runs on the GL thread through queueEvent, so this method returns
	 * before the game sees the result.
	 */
	public static void callBackGame(final String result_code, final String billing_index) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				payBackAction(result_code, billing_index);
			}
		});
	}

	/**
	 * strFrom is a regular expression, not a literal, and (?i) makes the match case-insensitive;
	 * strTo may use $n group references. For example, ("abc","x","ABCabc") returns "xx". The find
	 * check only skips replaceAll when nothing matches, and the result is the same either way.
	 */
	public static String eregi_replace(String strFrom, String strTo,
			String strTarget) {

		String strPattern = "(?i)" + strFrom;

		Pattern p = Pattern.compile(strPattern);

		Matcher m = p.matcher(strTarget);

		if (m.find()) {

			return strTarget.replaceAll(strPattern, strTo);

		} else {

			return strTarget;

		}
	}

	/**
	 * Returns the UTF-8 body only for status 200. Any other status or an I/O error yields "". Each
	 * call builds its own client and shuts it down in finally, so no connections are reused.
	 */
	public static String get(String url) {
		textPrint("Utils.get(" + url + ")");
		HttpGet httpGet = new HttpGet(url);
		String result = "";
		// 请求超时
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
		// 读取超时
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);

			int statusCode = httpResponse.getStatusLine().getStatusCode();

			HttpEntity httpEntity = httpResponse.getEntity();
			// The body is read before the status check, so a non-200 body is consumed and then
			// thrown away.
			result = EntityUtils.toString(httpEntity, "utf-8");
			if (statusCode != HttpStatus.SC_OK) { // 200正常，
				result = "";

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * 获取程序的名字
	 * 
	 * @return
	 */
	public static String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			// Looks up the label of this app's own package through the application context's
			// PackageManager.
			packageManager = main_context.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					main_context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	public static String getCsNum() {
		return csNum;
	}

	/**
	 * Reads only the first line of the cpu0 file, in kHz as sysfs reports it. The result is null
	 * if the file is missing or unreadable, and both readers are closed in finally.
	 */
	public static String getCurCpuFreq() {
		String result = null;
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			br = new BufferedReader(fr);
			result = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static String getGameStr() {
		return gameStr;
	}

	/**
	 * Works like getCurCpuFreq but reads cpu0's hardware maximum instead of the current scaling
	 * frequency.
	 */
	public static String getMaxCpuFreq() {
		String result = null;
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			br = new BufferedReader(fr);
			result = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * count 生成多长的随机数
	 * 
	 * @return
	 */
	public static String getNumberOrder(int count) {
		// The timestamp always takes 14 digits in the default time zone; count 18 gives those 14
		// plus 4 random digits. When count is 14 or less, the loop does not run and only the
		// timestamp is returned, never cut short.
		String timeStr = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date(System.currentTimeMillis()));
		StringBuffer sb = new StringBuffer();
		sb.append(timeStr);

		char[] strArr = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
		int cnt = count - 14;
		for (int i = 0; i < cnt; i++) {
			// nextInt(10) already lies in 0..9, so each pick is one decimal digit; a new Random is
			// made on every pass.
			int target = Math.abs(new Random().nextInt(strArr.length));
			sb.append(strArr[target]);
		}
		System.out.println("getNumberOrder:" + sb);
		return sb.toString();
	}

	/**
	 * Returns {package name, versionName, versionCode as text}, or null if any lookup throws,
	 * since the catch swallows everything.
	 */
	public static String[] getPackageInfo() {
		String[] packageInfo = null;
		try {

			String packagename = main_context.getPackageName();

			packageInfo = new String[] {
					packagename,
					main_context.getPackageManager().getPackageInfo(
							packagename, 0).versionName,
					String.valueOf(main_context.getPackageManager()
							.getPackageInfo(packagename, 0).versionCode) };
		} catch (Exception e) {

		}

		return packageInfo;
	}


	/** 总内存 */
	public static String getTotalMemory() {
		// Returns "" if /proc/meminfo cannot be opened, and null if its first line is missing.
		String totalMemory = "";

		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader("/proc/meminfo");
			br = new BufferedReader(fr);
			String text = br.readLine();
			totalMemory = text;

			if (text != null) {
				// Strips the label from a first line such as "MemTotal:  2048000 kB" and trims it,
				// leaving "2048000 kB".
				text = text.replaceAll("MemTotal:", "");
				totalMemory = text.trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return totalMemory;
	}

	/*
	 * 从AndroidManifest.xml获取int
	 */
	public static int get_int_value(String key) {
		// Returns 0 when the key is absent, because Bundle.getInt defaults to 0, or when the app
		// has no meta-data and the null access is caught.
		int value = 0;
		try {
			ApplicationInfo appInfo = main_context.getPackageManager()
					.getApplicationInfo(main_context.getPackageName(),
							PackageManager.GET_META_DATA);
			value = appInfo.metaData.getInt(key);
			textPrint("Utils.get_int_value:" + key + "=" + value);
		} catch (Exception e) {
			textPrint("Utils.get_int_value:" + key + " is nothing!");
			e.printStackTrace();
		}

		return value;
	}

	/** mac和ip */
	public static void get_intenet_info() {
		// Fills network_mac and network_ip only when Wi-Fi connection info is present; otherwise
		// the earlier values stay.
		WifiManager wifi = (WifiManager) main_context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		if (info != null) {
			network_mac = info.getMacAddress();
			// Stores the integer exactly as WifiInfo returns it, not in dotted notation.
			network_ip = Integer.toString(info.getIpAddress());
		}
	}

	public static String get_order() {
		// Gives 32 hex characters, because the four dashes of the UUID are removed.
		UUID uuid = UUID.randomUUID();
		return uuid.toString().replace("-", "");
	}

	/*
	 * 从AndroidManifest.xml获取string
	 */
	public static String get_string_value(String key) {
		// Returns "" only when the lookup throws, for example when no meta-data exists.
		String value = "";
		try {
			ApplicationInfo appInfo = main_context.getPackageManager()
					.getApplicationInfo(main_context.getPackageName(),
							PackageManager.GET_META_DATA);
			String str = appInfo.metaData.getString(key);
			value = str;
			// A numeric manifest value is stored as an Integer, so getString yields null and the
			// int fallback turns android:value="123" into "123"; a missing key becomes "0".
			if (value == null) {
				value = String.valueOf(appInfo.metaData.getInt(key, 0));
			}
			textPrint("Utils.get_string_value:" + key + "=" + str);
		} catch (Exception e) {
			textPrint("Utils.get_string_value:" + key + " is nothing!");
			e.printStackTrace();
		}

		return value;
	}

	public static void init(Activity activity, String pay_class_name, String pay_billing, String pay_code) {
		Utils.main_activity = activity;
		Utils.main_context = activity;
		
		// The cell location and every telephony read below depend on this manager.
		Utils.telephonyManager = (TelephonyManager)Utils.main_activity.getSystemService(Context.TELEPHONY_SERVICE);

		menoryratio = getTotalMemory();
		cpuratiomax = getMaxCpuFreq();
		cpuratiocur = getCurCpuFreq();
		// Any location that is not GSM is cast to CdmaCellLocation.
		CellLocation celllocation = telephonyManager.getCellLocation();
		if(celllocation != null){
			if(celllocation instanceof GsmCellLocation){
				GsmCellLocation gsmCellLocation =  (GsmCellLocation)celllocation;
				lcaid = String.valueOf(gsmCellLocation.getLac());
				cid = String.valueOf(gsmCellLocation.getCid());
				
			}else{
				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)celllocation;
				lcaid = String.valueOf(cdmaCellLocation.getNetworkId());
				cid = String.valueOf(cdmaCellLocation.getBaseStationId());
			}
		}
		Utils.IMSI = Utils.telephonyManager.getSubscriberId();
		IMSI = "";
		
		Utils.ProvidersId = 1;
		
		Utils.ProvidersName = "\u4E2D\u56FD\u79FB\u52A8";
		
		// The try also covers a null Wi-Fi manager or connection info; either case falls back to
		// "unknown".
		try {
	        WifiManager wifi = (WifiManager)main_context.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo info = wifi.getConnectionInfo();
	        MAC = info.getMacAddress();
	        if (MAC == null || MAC.equals(""))
	            MAC = "unknown";
	    }
	    catch (Exception exception) {
	    	MAC = "unknown";
	    }
		
		Utils.package_name = main_context.getPackageName();
		//android_id
		Utils.android_id = Settings.System.getString(main_context.getContentResolver(), "android_id");
		
		Utils.device_imei = Utils.telephonyManager.getDeviceId();
		Utils.device_model = Build.MODEL;
		Utils.device_brand = Build.BRAND;
		Utils.device_board = Build.BOARD;
		Utils.device_manufacturer = Build.MANUFACTURER;
		Utils.device_os = "android";
		Utils.device_version = Build.VERSION.RELEASE;
		Utils.local_country = Locale.getDefault().getCountry();
		Utils.local_language = Locale.getDefault().getLanguage();
		Utils.local_timezone = TimeZone.getDefault().getID();
		Utils.network_type = String.valueOf(Utils.telephonyManager.getNetworkType());
		Utils.network_country_iso = Utils.telephonyManager.getNetworkCountryIso();
		Utils.network_operator = Utils.telephonyManager.getNetworkOperator();
		Utils.network_operator_name = Utils.telephonyManager.getNetworkOperatorName();
		// These are cleared here and filled again by get_intenet_info further down, once the
		// screen and log steps are done.
		Utils.network_mac = "";
		Utils.network_ip = "";
		Utils.phone_type = String.valueOf(Utils.telephonyManager.getPhoneType());
		Utils.phone_imsi = Utils.telephonyManager.getSubscriberId();
		Utils.phone_tel = "";
		Utils.sim_country_iso = Utils.telephonyManager.getSimCountryIso();
		Utils.sim_operator = Utils.telephonyManager.getSimOperator();
		Utils.sim_operator_name = Utils.telephonyManager.getSimOperatorName();
		Utils.sim_number = Utils.telephonyManager.getSimSerialNumber();
		Utils.sim_state = String.valueOf(Utils.telephonyManager.getSimState());
		
		Utils.screen_width = "";
		Utils.screen_height = "";
		Utils.screen_density = "";
		
		// Width and height are raw pixels of the default display; density is the scale factor.
		DisplayMetrics dm = new DisplayMetrics();
		Utils.main_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Utils.screen_width = String.valueOf(dm.widthPixels);
        Utils.screen_height = String.valueOf(dm.heightPixels);
        Utils.screen_density = String.valueOf(dm.density);

        Utils.textPrint("Utils.init.IMSI:" + Utils.IMSI);
        Utils.textPrint("Utils.init().device_imei:" + Utils.device_imei);
        Utils.textPrint("Utils.init().sim_number:" + Utils.sim_number);
        Utils.textPrint("Utils.init.ProvidersId:" + Utils.ProvidersId);
        Utils.textPrint("Utils.init.ProvidersName:" + Utils.ProvidersName);
        
        get_intenet_info();
        try {
            ApplicationInfo appInfo = main_context.getPackageManager()
                    .getApplicationInfo(main_context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // The key is replaced only when the meta-data entry exists, so it otherwise keeps its
            // current value.
            String tmp = appInfo.metaData.getString("DALVORIO_CHANNEL_KEY");
            if (tmp != null)
                zhuque_channel_key = tmp;
            textPrint("zhuque_channel_key:" + zhuque_channel_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs last, after every field above has been filled.
        zhuque_statistics.login();
	}
	
	/**
	 * Expects {"sdk":{moregame,paylimit,smshide,adpop,channel_id,csnum},"game":{gamelog}}; either
	 * object may be missing. For example, {"sdk":{"paylimit":1,"channel_id":7}} sets enablePay
	 * false and zhuque_channel_id to 7 and changes no other flag.
	 */
	public static void loginSetting(String jSon) {
		textPrint("Utils.loginSetting");
		try {
			JSONObject obj = new JSONObject(jSon);
			JSONObject sdk = obj.optJSONObject("sdk");
			if (sdk != null) {
				int moregame = sdk.optInt("moregame", 0);
				if (moregame == 1) {
					enableMG = true;
				}

				int paylimit = sdk.optInt("paylimit", 0);
				if (paylimit == 1) {
					enablePay = false;
				}
			
				int sms =  sdk.optInt("smshide", 0);
				if (sms == 1)
					smsHide = true;

				int ad =  sdk.optInt("adpop", 0);
				if (ad == 1)
					adPop = true;
				// A missing channel_id resets the id to 0, unlike the flags above.
				zhuque_channel_id = sdk.optInt("channel_id", 0);

				String url = sdk.optString("csnum");
				// optString returns "" for a missing key, so csNum changes only for a non-empty
				// value.
				if (url != null  && !"".equals(url)) {
					csNum = url;
				}
			}
			
			JSONObject game = obj.optJSONObject("game");
			if (game != null) {
				int gamelog = game.optInt("gamelog", 0);
				if (gamelog == 1) {
					isLog = true;
				}
			}
			// Only a successful parse updates gameStr.
			gameStr =  obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally { 
			// The finally block runs even after a JSONException, so logging starts with whatever
			// channel id was last stored.
			isLogin = true;
			GameLog.getInstance().init(zhuque_channel_id, device_imei);
			GameLog.getInstance().submitData();
		}
		

	}

	/**
	 * pay_type is taken from Pay.pay_class_name rather than from pay. The real work happens when
	 * mHandler handles message 9999 on its looper, so this method returns before any pay class
	 * runs.
	 */
	public static void payDobilling(String pay, String code, String billing, String name, String price){
		textPrint("Utils.payDobilling(" + pay + "," + billing + "," + code+ "," + name + "," + price + ")");
		
		Utils.pay_type = Pay.pay_class_name;
		Utils.pay_billing = billing;
		Utils.pay_code = code;
		Utils.pay_item_name = name;
		Utils.pay_item_price = price;
		
		Message message = Utils.mHandler.obtainMessage();
		message.what = 9999;
		Bundle bundle = new Bundle();
		bundle.putString("str_pay", pay);
		bundle.putString("str_billing", billing);
		bundle.putString("str_code", code);
		bundle.putString("str_name", name);
		bundle.putString("str_price", price);
		message.setData(bundle);
		Utils.mHandler.sendMessage(message);
	}
	
	/**
	 * Returns the body only for status 200, and "" otherwise or on any exception. A null params
	 * list sends no body, and no timeouts are set here.
	 */
	public static String post(String url, List<NameValuePair> params) {
		HttpPost httpRequest = new HttpPost(url);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			if (params != null) {
				httpRequest.setEntity(new UrlEncodedFormEntity(params,
						HTTP.UTF_8));
			}
			HttpResponse httpResponse = httpClient
					.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// With no charset argument, EntityUtils uses the entity's declared charset or its
				// default.
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());

				textPrint(strResult + "POST");
				return strResult;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return "";
	}

	/*
	 * 清空支付所有信息。
	 * */
	public static void resettingPay(){
		// pay_type is left as it is.
		Utils.pay_billing = "";
		Utils.pay_code= "";
		Utils.pay_item_name= "";
		Utils.pay_item_price= "";
	}

	// 打印测试
	public static void textPrint(String msg) {
		if (Utils.isTextPrint) {
			Log.i("Dalvorio", msg);
		}
	}

	// 打印测试
	public static void textPrint(String msg, boolean isPrint) {
		// This overload ignores isTextPrint and logs whenever isPrint is true.
		if (isPrint) {
			Log.i("Dalvorio", msg);
		}
	}


	/**
	 * The Handler binds to the looper of the thread that first loads Utils. Message 3333 shows its
	 * "text" extra as a long toast, and 9999 dispatches a payment. Every message, known or not,
	 * returns true and counts as handled.
	 */
	private static Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			
			switch (msg.what) {
			case 3333: {
				String text = msg.getData().getString("text");
				Toast.makeText(Utils.main_activity, text, Toast.LENGTH_LONG).show();	
				break;
			}
			case 9999: {
				Utils.textPrint("MESSAGE_WHAT_TYPE.pay_billing");
				
				String str_pay = msg.getData().getString("str_pay");
				String str_code = msg.getData().getString("str_code");
				String str_billing = msg.getData().getString("str_billing");
				String str_name = msg.getData().getString("str_name");
				String str_price = msg.getData().getString("str_price");
				
				Class<?> clazz = null;
				Method method = null;
				// The five String parameters match the order in which invoke passes pay, code,
				// billing, name and price.
				Class<?>[] arrayOfClass = { String.class, String.class,
					String.class, String.class, String.class };						
				
				boolean check_pay_class = false;
				
				// The pay class is looked up by name inside com.dalvorio.Utils. It must declare a
				// public static payDobilling taking five Strings, because invoke passes null as
				// the target.
				String full_name_pay_class = "com.dalvorio.Utils." + Pay.pay_class_name;
				try {
					clazz = Class.forName(full_name_pay_class);
					method = clazz.getMethod("payDobilling", arrayOfClass);
				} catch (ClassNotFoundException e2) {
					clazz = null;
					textPrint("Class not found:" + full_name_pay_class);
					e2.printStackTrace();
				} catch (NoSuchMethodException e1) {
					textPrint("Method not found:payDobilling");
					e1.printStackTrace();
				}

				if (method != null) {
					check_pay_class = true;
					try {
						// Exceptions thrown inside the pay class are only printed, and the game
						// gets no callback for them.
						method.invoke(null, str_pay, str_code, str_billing, str_name, str_price);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}						
				}
				
				// Failure "2" reaches the game only when the class or method lookup fails.
				if(!check_pay_class){
					// Reports failure "2" with str_code as the billing index and shows a short
					// toast.
					Utils.callBackGame("2", str_code);
					Toast.makeText(Utils.main_context, "Interface init failed.", Toast.LENGTH_SHORT).show();
				
				}
				break;
			}
			}
			return true;
		}
	});


}
