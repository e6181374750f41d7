package com.elvivik.ww;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Small helpers for input checks and for the app and phone details sent to the server.
 */
public class MyUtil {

	/**
	 * Length of the text as the server counts it: a character outside Latin-1 counts 2, any
	 * other 1. A null text counts 0.
	 */
	public static int getWordCount(String s) {
		if(s == null)
			return 0;
		int count = 0;
		for(int i = 0; i < s.length(); i++) {
			count += (s.charAt(i) > 0xFF) ? 2 : 1;
		}
		return count;
	}

	/** The application label from the manifest. */
	public static String GetAppName(Context context) {
		PackageManager manager = context.getPackageManager();
		return manager.getApplicationLabel(context.getApplicationInfo()).toString();
	}

	/** The versionName from the manifest, or "" when there is none. */
	public static String GetAppVersion(Context context) {
		try {
			String ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return (ver == null) ? "" : ver;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The phone model, e.g. for feedback. */
	public static String GetMobileModel() {
		return Build.MODEL;
	}

	/** The Android release the phone runs. */
	public static String GetSystemVersion() {
		return Build.VERSION.RELEASE;
	}
}
