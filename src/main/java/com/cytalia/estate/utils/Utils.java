/*
 * Static helpers that read display metrics, package info and connectivity from a Context, and that
 * size row pictures from the screen width.
 */
package com.cytalia.estate.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 通用工具
 */
public class Utils {

	/**
	 * Multiplies by the display density, so at density 2.0 a value of 8 dp becomes 16 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The versionName of the manifest, "" if it can't be read.
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives an empty string instead of an exception, so callers always
			// get a non-null result.
			e.printStackTrace();
			return "";
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean netWorkConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network counts as offline, and so does one that exists but is not yet
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * Sizes a list or grid picture to 3/10 of the screen width, at 4:3. The view must already
	 * have layout params (an ImageView inside the inflated row).
	 */
	public static void setImageViewSize(ImageView imageView) {
		DisplayMetrics metrics = imageView.getResources().getDisplayMetrics();
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Integer arithmetic truncates: a 1080 px wide screen gives a width of 324 and a height of
		// 243.
		params.width = metrics.widthPixels * 3 / 10;
		params.height = params.width * 3 / 4;
		imageView.setLayoutParams(params);
	}
}
