/*
 * Process-wide static map where HttpUtil records each successfully saved shop setting under its
 * key.
 */
package com.brimeza.activity;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class StoreSettingsActivity extends Activity {

	public static Map<String, String> map = new HashMap<String, String>();
}
