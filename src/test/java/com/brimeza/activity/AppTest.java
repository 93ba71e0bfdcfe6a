/*
 * Robolectric end-to-end tests that drive the login, edit, chat and photo screens against the HTTP
 * and IM servers named in Constant. The shadows make the input method report active and replace
 * MediaStore.scanFile. until polls a condition while idling the main looper, so callbacks posted
 * from background HTTP and XMPP threads run. loggedIn performs a full login and waits for both the
 * finished login screen and the IM connection.
 */
package com.brimeza.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import com.brimeza.bean.Msg;
import com.brimeza.util.PreferencesUtils;
import com.brimeza.wbshop.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.*;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Both shadow classes below replace their framework classes for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTest.ActiveInput.class, AppTest.Media.class })
public class AppTest {

	// 输入法开着，图片按钮才弹菜单
	@Implements(InputMethodManager.class)
	public static class ActiveInput extends ShadowInputMethodManager {
		@Implementation
		protected boolean isActive() {
			return true;
		}
	}

	// 替 Robolectric 没有的媒体库：老 app 拍照前 Android 请它登记文件
	@Implements(MediaStore.class)
	public static class Media {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Gives back a file: Uri for the same file, whose getPath returns the original path.
			return Uri.fromFile(file);
		}
	}

	private ModifyActivity modify;
	private ChatActivity chat;

	@After
	public void logout() {
		// The connection is a shared static. loggedIn also calls this first, so until waits for a
		// fresh connection rather than a leftover one.
		if (WBApplication.xmppConnection != null) {
			WBApplication.xmppConnection.disconnect();
			WBApplication.xmppConnection = null;
		}
	}

	private static void until(Callable<Boolean> done) throws Exception {
		// Polls up to 300 times at 50 ms, about 15 seconds, idling the main looper each round. The
		// final assert fails the test if the condition never held.
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static EditText edit(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	private static LoginActivity login(String username, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		edit(login, R.id.login_username).setText(username);
		edit(login, R.id.login_password).setText(password);
		// Calls the click handler directly with a null view.
		login.onLogin(null);
		return login;
	}

	private void loggedIn(String username, String password) throws Exception {
		logout();
		LoginActivity login = login(username, password);
		until(() -> login.isFinishing() && WBApplication.xmppConnection != null);
		// The login must have started MainActivity as its next activity.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginRefusesOrStoresUser() throws Exception {
		// An empty account is refused before any request, so its toast is checked at once without
		// waiting.
		login("", "123456");
		assertEquals("账号不能为空!", ShadowToast.getTextOfLatestToast());
		login("zhangsan", "000000");
		// A wrong password reaches the server, whose msg is shown by HttpUtil.Response.onFailure
		// once the async reply arrives.
		until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		loggedIn("zhangsan", "123456");
		// The mobile comes from the login reply, saved by HttpUtil.login.
		assertEquals("13800138000", PreferencesUtils.getSharePreStr(RuntimeEnvironment.getApplication(), "mobile"));
		// A fresh login screen must prefill the saved password.
		assertEquals("123456", edit(Robolectric.setupActivity(LoginActivity.class), R.id.login_password).getText().toString());
	}

	// Each call logs in again and opens a new edit screen for the given field type.
	private EditText modify(String type) throws Exception {
		loggedIn("lisi", "111111");
		modify = Robolectric.buildActivity(ModifyActivity.class, new Intent().putExtra("type", type)).setup().get();
		return edit(modify, R.id.modify_text);
	}

	private String save(String text) {
		edit(modify, R.id.modify_text).setText(text);
		shadowOf(modify).clickMenuItem(R.id.action_saving);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void modifyChecksAndSaves() throws Exception {
		// Saving must then do nothing, not even show a toast.
		modify = Robolectric.setupActivity(ModifyActivity.class);// 没有 type
		assertNull(save("1"));
		// The tel field must start with the account's stored mobile.
		assertEquals("13900139000", modify("tel").getText().toString());
		assertEquals("电话号码不能为空", save(""));
		// A ten-digit number starting with 2 must be rejected with the format toast.
		assertEquals("输入格式有误，请重新输入", save("2390013900"));
		save("13712345678");
		// A valid number is saved asynchronously; once the server accepts it, modifyPerson writes
		// it to preferences under mobile.
		until(() -> "13712345678".equals(PreferencesUtils.getSharePreStr(modify, "mobile")));
		// After a new login the field must still show it. login rewrites mobile from the server's
		// reply, so the server must have kept the change.
		assertEquals("13712345678", modify("tel").getText().toString());

		modify("shopr_name");
		save("王五");
		// modify finishes the screen only in onSuccess, so finishing proves the server accepted
		// the shop name.
		until(() -> modify.isFinishing());
		// The shop name survives a new login because it sits in the static
		// StoreSettingsActivity.map, which login does not touch.
		assertEquals("王五", modify("shopr_name").getText().toString());
		modify("shopr_tel");
		// A two-digit contact number must fail the landline check.
		assertEquals("联系电话输入有误，请重新输入", save("12"));
		save("0755-12345678");
		// Shop edits land in StoreSettingsActivity.map, here under the key tel.
		until(() -> "0755-12345678".equals(StoreSettingsActivity.map.get("tel")));
	}

	private void chat() {
		chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("from", "lisi")).setup().get();
	}

	private String shown(int position) {
		ListView list = (ListView) chat.findViewById(R.id.message_chat_listview);
		// Builds a row straight from the adapter, so the check does not depend on which rows are
		// on screen.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	private static Msg stored(int position) {
		// Reads the pair's first page (offset 0), oldest first, the same way the chat screen
		// starts.
		return WBApplication.msgDao.queryMsg("lisi", "zhangsan", 0).get(position);
	}

	private void send(String text) {
		edit(chat, R.id.input_sms).setText(text);
		// The send button must be visible once text is typed.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.text_send).getVisibility());
		chat.findViewById(R.id.text_send).performClick();
	}

	@Test
	public void chatWithPeer() throws Exception {
		// On an empty table these rows get ids 1 to 22. Only id 1 comes from a third account, so
		// 21 belong to the pair. All are marked read, so stored(0) later showing 0 proves the chat
		// screen cleared the flag.
		for (int i = 0; i <= 21; i++) {
			Msg msg = new Msg();
			msg.setFromUser(i > 0 ? "lisi" : "wangwu");
			msg.setToUser("zhangsan");
			msg.setContent("{\"message\":\"" + i + "\"}");
			msg.setIsReaded(1);
			WBApplication.msgDao.insert(msg);
		}
		loggedIn("zhangsan", "123456");
		XMPPConnection peer = new XMPPConnection(new ConnectionConfiguration("im.shop.example", 5222));
		peer.connect();
		peer.login("lisi", "ls222222");
		PacketCollector inbox = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		Message message = new Message("zhangsan@im.shop.example", Message.Type.chat);
		message.setBody("{\"message\":\"在吗\"}");

		chat();
		// Offset 0 holds the pair's newest 20 rows, contents 2 to 21, oldest first, so row 0 shows
		// 2.
		assertEquals("2", shown(0));
		assertEquals(0, stored(0).getIsReaded());// doUnread
		ListView list = (ListView) chat.findViewById(R.id.message_chat_listview);
		// The list is scrolled to the top and then dragged down from y 10 to y 200. The 190-pixel
		// drag passes DropdownListView's 50-pixel threshold and loads the older page, whose only
		// row is 1.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200, 0));
		assertEquals("1", shown(0));

		peer.sendPacket(message);
		// 20 rows from the first page, 1 from the pull-down page and the incoming message make 22.
		until(() -> ChatActivity.listMsg.size() == 22);
		send("在");
		// The peer must receive the text wrapped as JSON with a message field.
		assertTrue(((Message) inbox.nextResult(5000)).getBody().contains("\"message\":\"在\""));
		// stored(19) is the newest row of the pair's first page, and 0 marks a successful send.
		assertEquals(0, stored(19).getIsSuccess());

		// Leaving the chat must stop direct delivery, so the next message goes to a notification.
		chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0));
		peer.sendPacket(message);
		until(() -> WBApplication.Ncount == 1);
		ShadowNotificationManager notices = shadowOf(WBApplication.messageNotificationManager);
		// The notification's intent must open the chat with the sender.
		assertEquals("lisi", shadowOf(notices.getAllNotifications().get(0).contentIntent).getSavedIntent()
				.getStringExtra("from"));
		peer.disconnect();

		chat();
		// Opening the chat must clear the notification.
		assertEquals(0, notices.size());
		assertEquals("lisi", chat.getSupportActionBar().getTitle());
		// The newest two rows are the reply sent from the screen, then the second incoming
		// message.
		assertEquals("在", shown(18));
		assertEquals("在吗", shown(19));

		// With the connection gone, sendMessage throws, so sending must end in the failure toast.
		logout();
		send("你好");
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		// The failed send must be stored with isSuccess 1, which ChatAdapter draws red.
		assertEquals(1, stored(19).getIsSuccess());
	}

	private IntentForResult menu(int item) {
		chat.findViewById(R.id.image_send).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Invokes the listener directly with the chosen item. Idling then lets the Handler message
		// from UpPhotoMenuUtil start the gallery or camera activity.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(chat).getNextStartedActivityForResult();
	}

	@Test
	public void cameraPhotoIsUploaded() throws Exception {
		loggedIn("zhangsan", "123456");
		chat();
		// Item 0 must open the gallery with request code 5, which ToolUtil reads as a gallery
		// pick.
		assertEquals(5, menu(0).requestCode);
		IntentForResult camera = menu(1);
		// A cancelled camera result must upload nothing, because ToolUtil returns on any result
		// other than RESULT_OK.
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);

		// A 3001-byte array with one nonzero byte gives known content to compare after the upload.
		byte[] photo = new byte[3001];
		photo[7] = 42;
		File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(file.toPath(), photo);
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		until(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The path is relative to the working directory, so the server must be writing uploads
		// into this folder.
		File[] uploaded = new File("stubs/run/uploads").listFiles();// 取消的那次没有上传
		assertEquals(1, uploaded.length);
		// The server-side copy must match the written bytes exactly.
		assertArrayEquals(photo, Files.readAllBytes(uploaded[0].toPath()));
	}
}
