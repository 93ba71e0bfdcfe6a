/*
 * Shows a two-item popup under a view and forwards the chosen item to the caller's Handler as an
 * empty message whose what is the item id. The caller then starts the gallery or the camera.
 */
package com.brimeza.util;

import android.app.Activity;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class UpPhotoMenuUtil {

	private Activity ac;
	private Handler handler;

	public UpPhotoMenuUtil(Activity ac, Handler handler) {
		this.ac = ac;
		this.handler = handler;
	}

	// 本地图片给 handler 发 0，拍照发 1
	public void UpMenu(View parent) {
		PopupMenu menu = new PopupMenu(ac, parent);
		menu.getMenu().add(0, 0, 0, "本地图片");
		menu.getMenu().add(0, 1, 1, "拍照");
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Item ids double as message codes, so reordering the items above changes what the
				// handler receives.
				handler.sendEmptyMessage(item.getItemId());
				return true;
			}
		});
		menu.show();
	}
}
