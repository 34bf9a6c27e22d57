/*
 * Builds one GET query from the channel key and the device, network, locale and screen fields that
 * Utils holds as static strings, URL-encoding each value. It fetches that URL on a new thread
 * because Utils.get blocks. The reply text goes back to the main thread and is handed to
 * Utils.loginSetting without any check or retry. The Utils fields and Utils.main_activity must be
 * set before login is called.
 */
package com.dalvorio.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Login to the statistics server: sends the channel key and the device fields that Utils.init
 * gathered, and applies the server's settings with Utils.loginSetting.
 */
public class zhuque_statistics {
	private static final String LOGIN_ADDRESS = "http://log20151208.gamestudio.example/game/login.php?";

	/** Utils.get blocks, so the request runs on its own thread; the reply is applied on the main thread. */
	public static void login() {
		// The URL is built entirely on the calling thread before the worker starts, so it holds
		// the field values of this moment. A field that is still null is sent as an empty value
		// (see encode).
		final String url = LOGIN_ADDRESS + "channel_key=" + encode(Utils.zhuque_channel_key)
				+ "&sdk_version=" + encode(Utils.sdk_version)
				+ "&package_name=" + encode(Utils.package_name)
				+ "&android_id=" + encode(Utils.android_id)
				+ "&imei=" + encode(Utils.device_imei)
				+ "&imsi=" + encode(Utils.phone_imsi)
				+ "&brand=" + encode(Utils.device_brand)
				+ "&model=" + encode(Utils.device_model)
				+ "&board=" + encode(Utils.device_board)
				+ "&manufacturer=" + encode(Utils.device_manufacturer)
				+ "&os=" + encode(Utils.device_os)
				+ "&os_version=" + encode(Utils.device_version)
				+ "&mac=" + encode(Utils.MAC)
				+ "&network_type=" + encode(Utils.network_type)
				+ "&network_operator=" + encode(Utils.network_operator)
				+ "&sim_operator=" + encode(Utils.sim_operator)
				+ "&country=" + encode(Utils.local_country)
				+ "&language=" + encode(Utils.local_language)
				+ "&timezone=" + encode(Utils.local_timezone)
				+ "&screen_width=" + encode(Utils.screen_width)
				+ "&screen_height=" + encode(Utils.screen_height)
				+ "&screen_density=" + encode(Utils.screen_density)
				+ "&memory=" + encode(Utils.menoryratio);
		// Each call starts a fresh thread, so calling login twice sends two requests and applies
		// both replies in whatever order they arrive.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String reply = Utils.get(url);
				// Utils.main_activity must be set by the time the reply arrives; if it is null,
				// this line throws NullPointerException on the worker thread and the reply is
				// never applied.
				Utils.main_activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Utils.loginSetting(reply);
					}
				});
			}
		}).start();
	}

	/**
	 * Null becomes an empty parameter rather than the text "null". UTF-8 is a charset every Java
	 * platform must support, so the empty fallback in the catch is not expected to run.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
