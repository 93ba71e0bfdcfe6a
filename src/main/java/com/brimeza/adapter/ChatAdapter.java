/*
 * Renders each chat message as a single text row. The readable text comes out of the message's
 * JSON body through getMessage, which XmppUtil also uses for notification text. Alignment follows
 * isComing and colour follows isSuccess.
 */
package com.brimeza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brimeza.bean.Msg;
import com.brimeza.wbshop.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 自己发的靠右，收到的靠左，发送失败的标红
public class ChatAdapter extends ArrayAdapter<Msg> {

	public ChatAdapter(Context context, List<Msg> list, String avatar) {
		super(context, R.layout.item_chat, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With only R.layout.item_chat given, super.getView needs that layout's root to be a
		// TextView, or this cast fails.
		TextView view = (TextView) super.getView(position, convertView, parent);
		Msg msg = getItem(position);
		view.setText(getMessage(msg.getContent()));
		// 1 goes right and any other value goes left. XmppUtil.receive never sets isComing, so
		// received messages keep 0 and sit on the left.
		view.setGravity(msg.getIsComing() == 1 ? Gravity.RIGHT : Gravity.LEFT);
		view.setTextColor(msg.getIsSuccess() == 1 ? Color.RED : Color.BLACK);
		return view;
	}

	// 消息内容是 json，文字在 message 里
	public static String getMessage(String content) {
		try {
			return new JSONObject(content).getString("message");
		} catch (JSONException e) {
			// Non-JSON text, or JSON without a message string, is shown as it stands; for example,
			// plain "hi" gives "hi".
			return content;
		}
	}
}
