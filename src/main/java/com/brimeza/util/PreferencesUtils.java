/*
 * Reads and writes string and boolean values in one private preferences file named wbshop, shared
 * by every caller. Writes use commit, so they are on disk when the call returns.
 */
package com.brimeza.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences("wbshop", Context.MODE_PRIVATE);
	}

	public static String getSharePreStr(Context context, String key) {
		// Gives null for a key that was never written.
		return get(context).getString(key, null);
	}

	public static void putSharePre(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static void putSharePre(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}
}
