/*
 * Stores and reads chat messages in the msg table. insert writes every Msg field except msgId.
 * queryMsg pages backwards through one sender/receiver pair. updateMsg sets the read flag on a
 * whole pair at once.
 */
package com.brimeza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brimeza.bean.Msg;

import java.util.ArrayList;
import java.util.List;

public class MsgDao extends DBHelper {

	public MsgDao(Context context) {
		super(context);
	}

	public long insert(Msg msg) {
		ContentValues values = new ContentValues();
		values.put("fromUser", msg.getFromUser());
		values.put("toUser", msg.getToUser());
		values.put("type", msg.getType());
		values.put("content", msg.getContent());
		values.put("isComing", msg.getIsComing());
		values.put("date", msg.getDate());
		values.put("isReaded", msg.getIsReaded());
		values.put("isSuccess", msg.getIsSuccess());
		// Returns the new row id, or -1 when SQLite rejects the insert.
		return getWritableDatabase().insert("msg", null, values);
	}

	// 从最新一条往前数 offset 条开始的 20 条，按先后排列
	public List<Msg> queryMsg(String from, String to, int offset) {
		// Example: with 21 rows for the pair at ids 2 to 22, offset 0 takes ids 22 down to 3, and
		// the outer order returns them as 3 to 22. Offset 20 returns only id 2.
		Cursor cursor = getReadableDatabase().rawQuery("select content, isComing, isReaded, isSuccess from (select *"
				+ " from msg where fromUser = ? and toUser = ? order by _id desc limit 20 offset ?) order by _id",
				new String[] { from, to, String.valueOf(offset) });
		List<Msg> list = new ArrayList<Msg>();
		// Only content and the three flags are read back, so fromUser, toUser, type and date stay
		// null on each returned Msg.
		while (cursor.moveToNext()) {
			Msg msg = new Msg();
			msg.setContent(cursor.getString(0));
			msg.setIsComing(cursor.getInt(1));
			msg.setIsReaded(cursor.getInt(2));
			msg.setIsSuccess(cursor.getInt(3));
			list.add(msg);
		}
		cursor.close();
		return list;
	}

	public void updateMsg(Msg msg) {
		ContentValues values = new ContentValues();
		values.put("isReaded", msg.getIsReaded());
		// Matches by pair, not by id, so every message from fromUser to toUser gets the same
		// isReaded value.
		getWritableDatabase().update("msg", values, "fromUser = ? and toUser = ?",
				new String[] { msg.getFromUser(), msg.getToUser() });
	}
}
