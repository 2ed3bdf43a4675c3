/*
 * Provides a connectivity check that can show a toast when offline, plus request signs made by
 * hashing the current nanoTime, a random number below 100000 and the device model. Both sign
 * methods compute the same thing because the context argument is unused.
 */
package com.calretor.community.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;

import common.security.crypto.util.HashUtil;

import java.util.Random;

public class RequestUtil {
	private static String cachedToken = null;
	private static String cachedSecret = null;

	/**
	 * 判断网络是否可用
	 *
	 * @param context
	 *            context用于判断网络是否可用
	 * @param msg
	 *            标识是否弹出提示
	 * @return true 网络可用
	 */
	public static boolean isNetworkAvailable(Context context, boolean msg) {
		// A null context counts as offline and never shows the toast.
		if (context == null)
			return false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwinfo = connectivityManager.getActiveNetworkInfo();
		boolean isAvaliable = false;
		// No active network also counts as unavailable.
		if (nwinfo != null) {
			isAvaliable = nwinfo.isAvailable();
		}

		if (!isAvaliable && msg) {
			ResourceToastHelper.show(context.getResources()
					.getString(R.string.network_connect_error));
		}

		return isAvaliable;
	}

	/**
	 * @param context
	 * @return 签名
	 */
	public static String createRequestSign(Context context) {
		// The three parts are concatenated without separators and include time and randomness, so
		// every call yields a new value that cannot be recomputed later.
		return HashUtil.hash
				(currentNanoTime()
				+ String.valueOf(new Random().nextInt(100000))
				+ DeviceInfo.getModel(), "UTF-8");
	}

	public static String createRequestSign() {
		return HashUtil.hash
				(currentNanoTime()
						+ String.valueOf(new Random().nextInt(100000))
						+ DeviceInfo.getModel(), "UTF-8");
	}

	private static String currentNanoTime() {
		return String.valueOf(System.nanoTime());
	}


}
