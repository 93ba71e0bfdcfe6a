/*
 * Keeps one app-wide progress dialog, which HttpUtil.Response closes when a request finishes. Also
 * uploads a picked or captured image: getTokenAndCutAndSendImg takes onActivityResult's arguments,
 * opens the image as a stream, adds it to the form as image and posts it.
 */
package com.brimeza.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.loopj.android.http.RequestParams;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class ToolUtil {

	/**
	 * Name of the camera file inside FileUtil's folder. It must be set before the camera result
	 * arrives, because every request code other than 5 reads it.
	 */
	public static String localTempImageFileName;

	private static ProgressDialog dialog;

	public static void showDialog(Activity ac, String message) {
		// Only the most recently shown dialog is remembered for closeDialog.
		dialog = ProgressDialog.show(ac, null, message);
	}

	public static void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	// 5 相册，6 拍照
	public static void getTokenAndCutAndSendImg(int requestCode, int resultCode, Intent data, String url,
			RequestParams params, final Activity ac, boolean isCut) {
		// A cancelled pick or camera shot ends here, so nothing is uploaded.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		try {
			// Code 5 reads the gallery Uri from data. Any other code, not only 6, reads the camera
			// file, so data may be null there.
			InputStream in = requestCode == 5 ? ac.getContentResolver().openInputStream(data.getData())
					: new FileInputStream(FileUtil.getFilePath(localTempImageFileName));
			params.put("image", in, "image.png");
		} catch (FileNotFoundException e) {
			ToastUtil.showShortToast(ac, "图片读取失败");
			return;
		}
		HttpUtil.post(url, params, new HttpUtil.Response(ac) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				ToastUtil.showShortToast(ac, "图片上传成功");
			}
		});
	}
}
