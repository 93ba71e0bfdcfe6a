/*
 * Creates the app's SQLite file with a msg table for single messages and a session table for one
 * row per conversation. MsgDao and SessionDao subclass this helper, so both open the same database
 * file.
 */
package com.brimeza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		// At version 1, SQLiteOpenHelper calls onCreate only when the file is new. Editing the
		// statements below alone therefore leaves existing installs on the old schema.
		super(context, "wbshop.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table msg (_id integer primary key autoincrement, fromUser text, toUser text,"
				+ " type text, content text, isComing integer, date text, isReaded integer, isSuccess integer)");
		db.execSQL("create table session (_id integer primary key autoincrement, fromUser text, toUser text,"
				+ " name text, avatar text, content text, time text, type text, isSuccess integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
