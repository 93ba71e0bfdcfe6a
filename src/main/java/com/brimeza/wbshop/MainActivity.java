/*
 * Publishes the most recently created instance in a static field, so code without a reference can
 * reach the main screen.
 */
package com.brimeza.wbshop;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}
}
