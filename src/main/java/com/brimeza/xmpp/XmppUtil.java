/*
 * Connects to the IM server, sends chat messages and files incoming ones. login connects and logs
 * in on a new thread; on success it publishes the connection in WBApplication.xmppConnection,
 * which sendMessage expects. Each incoming chat packet is handed to the main thread. There receive
 * saves it as a message, refreshes the sender's session row, then either appends it to the open
 * chat or raises a notification.
 */
package com.brimeza.xmpp;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brimeza.activity.ChatActivity;
import com.brimeza.adapter.ChatAdapter;
import com.brimeza.bean.Msg;
import com.brimeza.bean.Session;
import com.brimeza.util.Constant;
import com.brimeza.util.TimeRender;
import com.brimeza.wbshop.WBApplication;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class XmppUtil {

	// 在后台登录，收到的消息在主线程处理
	public static void login(final Context context, final String name, final String password) {
		new Thread() {
			@Override
			public void run() {
				// 5222 is the standard XMPP client port.
				XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(Constant.IM_HOST, 5222));
				try {
					connection.connect();
					// Registered before login, so chat messages delivered as soon as the session
					// starts are caught; the filter drops every non-chat message type.
					connection.addPacketListener(new PacketListener() {

						@Override
						public void processPacket(final Packet packet) {
							// Smack calls listeners on its own reader thread. receive touches the
							// database, static lists and the UI handler, so it is moved to the
							// main looper.
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									receive(context, (Message) packet);
								}
							});
						}
					}, new MessageTypeFilter(Message.Type.chat));
					connection.login(name, password);
					// Published only after login succeeds. A failed connect or login keeps the
					// previous value and only prints the error.
					WBApplication.xmppConnection = connection;
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static void sendMessage(XMPPConnection connection, String content, String to) throws XMPPException {
		// Throwing when there is no connection or it is not authenticated lets the caller record
		// the send as failed.
		if (connection == null || !connection.isAuthenticated()) {
			throw new XMPPException("未登录");
		}
		// The recipient is a bare account name; the server's service name is appended after @ to
		// form the address.
		Message message = new Message(to + "@" + connection.getServiceName(), Message.Type.chat);
		message.setBody(content);
		connection.sendPacket(message);
	}

	// 正和对方聊天就显示，否则通知
	private static void receive(Context context, Message message) {
		// parseName keeps only the part before @, so user@host/resource becomes user. Message and
		// session rows are keyed by that name.
		String from = StringUtils.parseName(message.getFrom());
		String to = StringUtils.parseName(message.getTo());

		Msg msg = new Msg();
		msg.setFromUser(from);
		msg.setToUser(to);
		msg.setType("msg_type_text");
		// The body is stored as received; ChatAdapter.getMessage pulls the text out when it is
		// JSON.
		msg.setContent(message.getBody());
		msg.setDate(TimeRender.getDate());
		WBApplication.msgDao.insert(msg);

		// The name is the sender's account name and the avatar stays null. updateSession leaves an
		// existing row's name and avatar untouched.
		Session session = new Session();
		session.setFrom(from);
		session.setTo(to);
		session.setName(from);
		session.setContent(msg.getContent());
		session.setTime(msg.getDate());
		session.setType(msg.getType());
		if (WBApplication.sessionDao.isContent(from, to)) {
			WBApplication.sessionDao.updateSession(session);
		} else {
			WBApplication.sessionDao.insertSession(session);
		}

		// When that sender's chat is open, the message goes straight into its list and its handler
		// gets what 0. No notification is raised and Ncount stays unchanged.
		if (WBApplication.isReaded && from.equals(WBApplication.FROM)) {
			ChatActivity.listMsg.add(msg);
			ChatActivity.handler.sendEmptyMessage(0);
			return;
		}
		WBApplication.notificationList.add(msg);
		WBApplication.Ncount++;
		// The context here may be the application context, and starting an activity from a
		// non-activity context needs a new task.
		Intent intent = new Intent(context, ChatActivity.class).putExtra("from", from)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so tapping opens the chat of the latest sender.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(from)
				.setContentText(ChatAdapter.getMessage(msg.getContent()))
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		WBApplication.messageNotificationManager.notify(WBApplication.messageNotificationID, notification);
	}
}
