/*
 * Sends form posts to the shop server through one shared async client and turns the replies into
 * app state. Every request goes through post, which first attaches the saved token header. Each
 * uses a Response, which toasts the server's msg on failure and closes ToolUtil's progress dialog
 * when finished. login stores credentials and profile, starts the IM login and opens MainActivity.
 * modify stores an edited value either in preferences or in StoreSettingsActivity.map, then closes
 * the screen.
 */
package com.brimeza.util;

import android.app.Activity;
import android.content.Intent;

import com.brimeza.activity.StoreSettingsActivity;
import com.brimeza.wbshop.MainActivity;
import com.brimeza.xmpp.XmppUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void login(String url, RequestParams params, final Activity ac, final int position,
			boolean isChat, String from) {
		post(url, params, new Response(ac) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Saves the values held in Constant, not values from the response, so those must
				// be set before the request is made.
				PreferencesUtils.putSharePre(ac, "username", Constant.USER_NAME);
				PreferencesUtils.putSharePre(ac, "pwd", Constant.PASSWORD);
				// optString gives an empty string for a missing key, so a reply lacking one of
				// these stores empty text rather than skipping it.
				for (String key : new String[] { "token", "mobile", "im_username" }) {
					PreferencesUtils.putSharePre(ac, key, response.optString(key));
				}

				// Runs on a background thread and returns at once. WBApplication.xmppConnection is
				// set only later, once the IM login succeeds.
				XmppUtil.login(ac.getApplicationContext(), response.optString("im_username"),
						response.optString("im_password"));

				Intent intent = new Intent(ac, MainActivity.class);
				intent.putExtra("position", position);
				ac.startActivity(intent);
				// Finishing removes the login screen, so going back from MainActivity does not
				// return to it.
				ac.finish();
			}
		});
	}

	public static void modifyPerson(Activity ac, String url, RequestParams params, String value, String key) {
		modify(ac, url, params, value, key, false);
	}

	public static void modifyShop(Activity ac, String url, RequestParams params, String value, String key) {
		modify(ac, url, params, value, key, true);
	}

	private static void modify(final Activity ac, String url, RequestParams params, final String value,
			final String key, final boolean shop) {
		post(url, params, new Response(ac) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Shop fields live only in the static map for this process; personal fields go to
				// preferences and survive a restart.
				if (shop) {
					StoreSettingsActivity.map.put(key, value);
				} else {
					PreferencesUtils.putSharePre(ac, key, value);
				}
				ToastUtil.showShortToast(ac, "修改成功");
				ac.finish();
			}
		});
	}

	static void post(String url, RequestParams params, Response response) {
		// The header is set on the shared client, so it replaces the token for every later request
		// too. Before any login the stored token is null.
		client.addHeader("token", PreferencesUtils.getSharePreStr(response.ac, "token"));
		client.post(url, params, response);
	}

	static class Response extends JsonHttpResponseHandler {
		private Activity ac;

		Response(Activity ac) {
			this.ac = ac;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// errorResponse is null when the failure carries no JSON body, as with no network.
			// Otherwise the server's msg text is shown.
			ToastUtil.showShortToast(ac, errorResponse != null ? errorResponse.optString("msg") : "网络连接失败");
		}

		@Override
		public void onFinish() {
			// Runs after both success and failure, so a dialog opened with ToolUtil.showDialog
			// before the request always closes.
			ToolUtil.closeDialog();
		}
	}
}
