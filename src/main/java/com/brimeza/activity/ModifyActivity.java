/*
 * Edits one text field chosen by the "type" extra: "tel" loads the personal mobile from
 * preferences, while "shopr_name" and "shopr_tel" load contact and tel from
 * StoreSettingsActivity.map. The save menu item validates the text for that type and sends it
 * through HttpUtil.modifyPerson for "tel" or HttpUtil.modifyShop for the other two, along with the
 * new value and its field name. An unknown type leaves the field empty and makes save do nothing.
 */
package com.brimeza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.brimeza.util.HttpUtil;
import com.brimeza.util.PreferencesUtils;
import com.brimeza.util.RegexUtils;
import com.brimeza.wbshop.R;

public class ModifyActivity extends ActionBarActivity {

	private Activity ac;

	private Toolbar toolbar;

	private EditText modify;

	/**
	 * Defaults to an empty string when there is no "type" extra, which matches no case in either
	 * switch.
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		ac = this;

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("type")) {
			type = intent.getStringExtra("type");
		}

		initToolbar();

		init();
	}

	@SuppressWarnings("deprecation")
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.main_theme));
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		toolbar.setTitle("修改");

		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		modify = (EditText) findViewById(R.id.modify_text);

		switch (type) {
		case "tel":
			String mobile = PreferencesUtils.getSharePreStr(ac, "mobile");

			modify.setText(mobile);
			// Places the cursor after the loaded text.
			modify.setSelection(mobile.length());
			break;

		case "shopr_name":
			// If the key is missing, the field stays empty.
			if (StoreSettingsActivity.map.containsKey("contact")) {
				modify.setText(StoreSettingsActivity.map.get("contact"));

				modify.setSelection(StoreSettingsActivity.map.get("contact").length());
			}
			break;
		case "shopr_tel":
			if (StoreSettingsActivity.map.containsKey("tel")) {
				modify.setText(StoreSettingsActivity.map.get("tel"));

				modify.setSelection(StoreSettingsActivity.map.get("tel").length());
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.modify, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_saving:
			String content = modify.getText().toString();

			switch (type) {
			case "tel":
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(ac, "电话号码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The personal number must pass checkMobile only; the shop number below
					// accepts either checkMobile or checkPhone.
					if (!RegexUtils.checkMobile(content)) {
						Toast.makeText(ac, "输入格式有误，请重新输入", Toast.LENGTH_SHORT).show();
					} else {
						RequestParams params = new RequestParams();
						params.put("mobile", content);

						// The new value and the "mobile" field name go to modifyPerson along with
						// the params.
						HttpUtil.modifyPerson(ac, "https://api.shop.example/api/shoperInfo", params,
								content, "mobile");
					}
				}
				break;
			case "shopr_name":
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(ac, "联系人不能为空", Toast.LENGTH_SHORT).show();
				} else {
					RequestParams params = new RequestParams();
					params.put("contact", content);

					// Sent with the "contact" field name, matching the key init reads from
					// StoreSettingsActivity.map.
					HttpUtil.modifyShop(ac, "https://api.shop.example/api/shop", params,
							content, "contact");
				}
				break;

			case "shopr_tel":
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(ac, "电话号码不能为空", Toast.LENGTH_SHORT).show();
				} else if(RegexUtils.checkMobile(content)||RegexUtils.checkPhone(content)) {
					RequestParams params = new RequestParams();
					params.put("tel", content);

					HttpUtil.modifyShop(ac, "https://api.shop.example/api/shop", params,
							content, "tel");
				}else{
					Toast.makeText(ac, "联系电话输入有误，请重新输入", Toast.LENGTH_LONG).show();
				}
				break;
			}

			break;
		}

		// Every item, including save, still goes through super, which does not stop the screen.
		return super.onOptionsItemSelected(item);
	}
}
