/*
 * Keeps one session row per fromUser/toUser pair, holding that conversation's latest message.
 * Callers test isContent and then call updateSession or insertSession, as XmppUtil.receive does.
 * Both paths build their latest-message columns through lastMessage, so they write the same
 * fields.
 */
package com.brimeza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.brimeza.bean.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionDao extends DBHelper {

	public SessionDao(Context context) {
		super(context);
	}

	/**
	 * Reads only name and avatar for each of this sender's sessions; the other Session fields stay
	 * null and isSuccess stays 0.
	 */
	public List<Session> queryFromSession(String from) {
		Cursor cursor = getReadableDatabase().rawQuery("select name, avatar from session where fromUser = ?",
				new String[] { from });
		List<Session> list = new ArrayList<Session>();
		while (cursor.moveToNext()) {
			Session session = new Session();
			session.setName(cursor.getString(0));
			session.setAvatar(cursor.getString(1));
			list.add(session);
		}
		cursor.close();
		return list;
	}

	public boolean isContent(String from, String to) {
		// True when at least one row exists for the exact pair. Order counts: (a, b) and (b, a)
		// are different sessions.
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "session", "fromUser = ? and toUser = ?",
				new String[] { from, to }) > 0;
	}

	public void updateSession(Session session) {
		// Overwrites only content, time, type and isSuccess, so the name and avatar from
		// insertSession survive. If no row matches, nothing changes, which is why callers check
		// isContent first.
		getWritableDatabase().update("session", lastMessage(session), "fromUser = ? and toUser = ?",
				new String[] { session.getFrom(), session.getTo() });
	}

	public void insertSession(Session session) {
		ContentValues values = lastMessage(session);
		values.put("fromUser", session.getFrom());
		values.put("toUser", session.getTo());
		values.put("name", session.getName());
		values.put("avatar", session.getAvatar());
		getWritableDatabase().insert("session", null, values);
	}

	/**
	 * Shared by update and insert, so a new latest-message column needs adding only here.
	 */
	private ContentValues lastMessage(Session session) {
		ContentValues values = new ContentValues();
		values.put("content", session.getContent());
		values.put("time", session.getTime());
		values.put("type", session.getType());
		values.put("isSuccess", session.getIsSuccess());
		return values;
	}
}
