/*
 * Creates the app-wide DAOs, notification list and notification manager once at process start. It
 * also holds the shared state that XmppUtil and the chat screen read. isReaded and FROM tell
 * XmppUtil.receive whether the sender's chat is open.
 */
package com.brimeza.wbshop;

import android.app.Application;
import android.app.NotificationManager;

import com.brimeza.bean.Msg;
import com.brimeza.db.MsgDao;
import com.brimeza.db.SessionDao;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

public class WBApplication extends Application {

	public static boolean isReaded;
	public static String FROM;
	public static boolean isOrderOrMsg;

	public static SessionDao sessionDao;
	public static MsgDao msgDao;

	public static XMPPConnection xmppConnection;

	public static List<Msg> notificationList;
	public static int Ncount;
	public static NotificationManager messageNotificationManager;
	/**
	 * Every chat notification uses this id, so a new one replaces the previous one instead of
	 * stacking.
	 */
	public static int messageNotificationID = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		sessionDao = new SessionDao(this);
		msgDao = new MsgDao(this);
		notificationList = new ArrayList<Msg>();
		messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
}
