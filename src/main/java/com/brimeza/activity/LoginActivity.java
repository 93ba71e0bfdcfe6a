/*
 * Shows the login form, filled from the saved username and pwd preferences when both exist.
 * onLogin copies the fields into Constant, checks that neither is empty, shows a progress dialog
 * and sends both through HttpUtil.login. Back closes MainActivity's stored activity as well as
 * this one.
 */
package com.brimeza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.brimeza.util.Constant;
import com.brimeza.util.HttpUtil;
import com.brimeza.util.PreferencesUtils;
import com.brimeza.util.ToolUtil;
import com.brimeza.wbshop.MainActivity;
import com.brimeza.wbshop.R;

public class LoginActivity extends Activity {
	private Activity ac;
	
	private EditText usernameText ;// 用户名
	private EditText passwordText ;// 密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		ac = this;
		
		init();
	}

	private void init() {
		usernameText = (EditText) findViewById(R.id.login_username);
		passwordText = (EditText) findViewById(R.id.login_password);
		
		String username = PreferencesUtils.getSharePreStr(ac, "username");
		String pwd = PreferencesUtils.getSharePreStr(ac, "pwd");

		// Both values are needed; the cursor is then placed at the end of each field.
		if (username != null && pwd != null) {
			usernameText.setText(username);
			passwordText.setText(pwd);
			usernameText.setSelection(username.length());
			passwordText.setSelection(pwd.length());
		}
	}

	public void onLogin(View v) {
		// Written to Constant before validation, so empty input still overwrites the stored
		// values.
		Constant.USER_NAME = usernameText.getText().toString();
		Constant.PASSWORD = passwordText.getText().toString();

		if (TextUtils.isEmpty(Constant.USER_NAME)) {
			Toast.makeText(ac, "账号不能为空!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(Constant.PASSWORD)) {
			Toast.makeText(ac, "密码不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog opens before the request; its closing is left to the HttpUtil path.
			ToolUtil.showDialog(LoginActivity.this, "正在登录...");
			RequestParams params = new RequestParams();
			params.put("username", Constant.USER_NAME);
			params.put("password", Constant.PASSWORD);

			HttpUtil.login(Constant.LOGIN_ENTER, params, ac, 0, false, "");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event is consumed, and MainActivity is finished too, so back leaves both screens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MainActivity.activity != null) {
				MainActivity.activity.finish();
			}
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
