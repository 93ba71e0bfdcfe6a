package com.brimeza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.brimeza.adapter.ChatAdapter;
import com.brimeza.bean.Msg;
import com.brimeza.bean.Session;
import com.brimeza.util.Constant;
import com.brimeza.util.FileUtil;
import com.brimeza.util.PreferencesUtils;
import com.brimeza.util.TimeRender;
import com.brimeza.util.ToastUtil;
import com.brimeza.util.ToolUtil;
import com.brimeza.util.UpPhotoMenuUtil;
import com.brimeza.wbshop.MainActivity;
import com.brimeza.wbshop.R;
import com.brimeza.wbshop.WBApplication;
import com.brimeza.wbshop.view.DropdownListView;
import com.brimeza.xmpp.XmppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.json.JSONObject;

/**
 * 聊天界面
 * 
 * 
 */
@SuppressLint("SimpleDateFormat")
public class ChatActivity extends ActionBarActivity implements View.OnClickListener,
		DropdownListView.OnRefreshListenerHeader, TextWatcher {

	/**
	 * Static so the static handler can scroll it; it holds the list view of the most recently
	 * created chat screen.
	 */
	private static DropdownListView mListView;
	private EditText input;
	private Button sendBtn;
	private ImageView sendImg;
	private RelativeLayout bottomBarGroup;

	/**
	 * Replaced in initData, grown at the end by sendMsgText and at the front by onRefresh.
	 */
	public static List<Msg> listMsg = new ArrayList<Msg>();// 消息对象数组
	public static ChatAdapter mLvAdapter;

	// 刷新消息列表并滚动到最后一条
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled: it refreshes the adapter and selects the last row; it is
			// skipped while mLvAdapter is still null, before initData has run.
			switch (msg.what) {
			case 0:
				if (mLvAdapter != null) {
					mLvAdapter.notifyDataSetChanged();
					mListView.setSelection(listMsg.size() - 1);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Toolbar toolbar;

	/**
	 * Stay empty until initData finds a session for YOU; used as the toolbar title and written
	 * back by updateSession.
	 */
	private String NICK = "";
	private String AVATAR = "";

	public static String I;
	public static String YOU;

	/**
	 * Number of messages loaded so far, passed to queryMsg as the paging offset.
	 */
	private int offset;

	private Activity ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		setupUI(findViewById(R.id.chat_main));

		ac = this;

		// isReaded true and FROM set to YOU mark this chat as open; both are reset when leaving
		// through the back arrow or back key.
		WBApplication.isReaded = true;

		Constant.IM_USERNAME = PreferencesUtils.getSharePreStr(ac, "im_username");

		I = Constant.IM_USERNAME;
		YOU = getIntent().getStringExtra("from");

		doUnread();// 消息未读

		WBApplication.FROM = YOU;

		initViews();

		initViewPager();

		initAdd();

		initData();// 查询本地数据，给ListView

		initToolbar();
	}

	@SuppressLint("NewApi")
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackground(getResources().getDrawable(R.color.main_theme));

		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		toolbar.setTitle(NICK);

		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same exit steps as the back key: set the flag and its preference, clear the
				// open-chat markers, and return to MainActivity at position 2, clearing activities
				// above it.
				WBApplication.isOrderOrMsg = true;
				PreferencesUtils.putSharePre(ac, "isOrderOrMsg", true);
				WBApplication.isReaded = false;
				WBApplication.FROM = "";

				Intent intent = new Intent(ac, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("position", 2);
				startActivity(intent);
				finish();
			}
		});
	}

	private void initViews() {
		mListView = (DropdownListView) findViewById(R.id.message_chat_listview);
		bottomBarGroup = (RelativeLayout) findViewById(R.id.chat_input_main);
		input = (EditText) findViewById(R.id.input_sms);
		sendBtn = (Button) findViewById(R.id.text_send);
		sendImg = (ImageView) findViewById(R.id.image_send);

		input.addTextChangedListener(this);
		input.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		sendImg.setOnClickListener(this);

		mListView.setOnRefreshListenerHead(this);
	}

	public void initAdd() {
	}

	public void initData() {
		// If several sessions match, the last one's name and avatar win; with none, NICK and
		// AVATAR stay empty.
		List<Session> list = WBApplication.sessionDao.queryFromSession(YOU);
		for (Session session : list) {
			NICK = session.getName();
			AVATAR = session.getAvatar();
		}

		offset = 0;

		// The first page is read from offset 0, and offset then becomes its size, so a first page
		// of 20 rows makes the next onRefresh ask from 20.
		listMsg = WBApplication.msgDao.queryMsg(YOU, I, offset);

		offset = listMsg.size();

		mLvAdapter = new ChatAdapter(ChatActivity.this, listMsg, AVATAR);

		mListView.setAdapter(mLvAdapter);
		// Selects the newest message; with an empty list this selects -1.
		mListView.setSelection(listMsg.size() - 1);
	}

	private void initViewPager() {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_send:
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// The photo menu opens only inside this branch, so it depends on isActive returning
			// true.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0); // 强制隐藏键盘
				// The menu reports the user's choice through handlerMsg: what 0 picks from the
				// gallery and what 1 takes a photo.
				UpPhotoMenuUtil menuUtil = new UpPhotoMenuUtil(ac, handlerMsg);
				menuUtil.UpMenu(bottomBarGroup);
			}
			break;
		case R.id.text_send:// 点击发送按钮(文字和表情)
			String contString = input.getText().toString();
			// Empty text is ignored; afterTextChanged shows this button only when the field has
			// text.
			if (!TextUtils.isEmpty(contString)) {
				sendMsgText(contString);
			}
			break;
		default:
			break;
		}
	}

	void sendMsgImg(String imgpath) {

	}

	void sendMsgText(String content) {
		// The same JSON string is sent, stored in the message and copied into the session; text
		// messages carry image sizes of "0".
		Map<String, String> jsonmap = new HashMap<String, String>();
		jsonmap.put("message", content);
		jsonmap.put("type", "text");
		jsonmap.put("img_width", "0");
		jsonmap.put("img_height", "0");

		JSONObject object = new JSONObject(jsonmap);

		final Msg msg = getChatInfoTo(object.toString(), "msg_type_text");
		// Clearing the field makes afterTextChanged swap the send button back to the image button.
		input.setText("");

		try {
			XmppUtil.sendMessage(WBApplication.xmppConnection, object.toString(), YOU);
			// isSuccess 0 means sent and 1 means failed; the session gets the same flag, and the
			// message is stored in both cases.
			msg.setIsSuccess(0);// 发送成功
			updateSession("msg_type_text", object.toString(), 0);
		} catch (XMPPException e) {
			e.printStackTrace();
			ToastUtil.showShortToast(ChatActivity.this, "发送失败");
			msg.setIsSuccess(1);// 发送失败
			updateSession("msg_type_text", object.toString(), 1);
		}

		// The value returned by insert becomes the message id.
		msg.setMsgId(WBApplication.msgDao.insert(msg));

		listMsg.add(msg);

		// Keeps offset equal to the list size so the next page skips the newly added row.
		offset = listMsg.size();

		mLvAdapter.notifyDataSetChanged();
		mListView.setSelection(listMsg.size() - 1);
	}

	void sendMsgLocation(String content) {

	}

	/**
	 * Builds the local record for an outgoing text; the caller fills in isSuccess and the message
	 * id afterwards.
	 */
	private Msg getChatInfoTo(String message, String msgtype) {
		Msg msg = new Msg();
		msg.setFromUser(YOU);
		msg.setToUser(I);
		msg.setType(msgtype);
		msg.setIsComing(1);
		msg.setContent(message);
		msg.setDate(TimeRender.getDate());
		msg.setIsReaded(0);// 未读

		return msg;
	}

	void updateSession(String type, String content, int isSuccess) {
		Session session = new Session();
		session.setFrom(YOU);
		session.setTo(I);
		session.setNotReadCount("");
		session.setContent(content);
		session.setTime(TimeRender.getDate());
		session.setType(type);
		session.setIsSuccess(isSuccess);
		session.setName(NICK);
		session.setAvatar(AVATAR);

		if (WBApplication.sessionDao.isContent(YOU, I)) {
			WBApplication.sessionDao.updateSession(session);
		} else {
			WBApplication.sessionDao.insertSession(session);
		}
	}

	/**
	 * 当下拉列表的时候执行此方法
	 */
	@Override
	public void onRefresh() {

		// Asks for the next page from offset; e.g. with 20 loaded and 15 returned, the list
		// becomes 35 rows, offset becomes 35, and selection 14 lands on the last prepended row.
		List<Msg> pagelist = WBApplication.msgDao.queryMsg(YOU, I, offset);

		// No older rows: jump to the top and close the pull-down header.
		if (pagelist.size() <= 0) {
			mListView.setSelection(0);
			mListView.onRefreshCompleteHeader();
		} else {
			// The page is inserted ahead of the rows already shown.
			listMsg.addAll(0, pagelist);

			offset = listMsg.size();

			// 更新数据结束
			mListView.onRefreshCompleteHeader();
			// 处理数据界面显示
			mLvAdapter.notifyDataSetChanged();
			mListView.setSelection(pagelist.size() - 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opening or returning to the chat clears pending message notifications, their count and
		// the shown notification.
		if (WBApplication.notificationList != null && WBApplication.notificationList.size() > 0 && WBApplication.Ncount > 0) {
			WBApplication.notificationList.clear();
			WBApplication.Ncount = 0;
			WBApplication.messageNotificationManager.cancel(WBApplication.messageNotificationID);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Same steps as the toolbar back arrow; the key event is still passed on to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WBApplication.isOrderOrMsg = true;
			PreferencesUtils.putSharePre(ac, "isOrderOrMsg", true);
			WBApplication.isReaded = false;
			WBApplication.FROM = "";

			Intent intent = new Intent(ChatActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("position", 2);
			startActivity(intent);

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 点击编辑框，其他地方，收起键盘
	@SuppressLint("ClickableViewAccessibility")
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText || view instanceof Button)) {
			// Every view except EditText and Button hides the keyboard on touch; returning false
			// lets the touch be handled normally.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(ChatActivity.this);
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			// Walks into every child, so views nested at any depth get the listener.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
				Activity.INPUT_METHOD_SERVICE);

		// With no focused view there is no window token to use, so nothing is hidden.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Text present shows the send button; an empty field shows the image button instead.
		if (s.length() > 0) {
			sendBtn.setVisibility(View.VISIBLE);
			sendImg.setVisibility(View.GONE);
		} else {
			sendBtn.setVisibility(View.GONE);
			sendImg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, including request codes 5 and 6 started from handlerMsg, is handed
		// unchanged to ToolUtil together with the upload URL and empty params.
		RequestParams params = new RequestParams();

		ToolUtil.getTokenAndCutAndSendImg(requestCode, resultCode, data,
				Constant.URL + Constant.UPLOADIMAGE, params, ChatActivity.this, false);
	}

	@SuppressLint("HandlerLeak")
	private Handler handlerMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 本地图片
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				ChatActivity.this.startActivityForResult(intent, 5);
				break;
			case 1:// 拍照图片

				try {
					// The millisecond time gives the file name, kept in ToolUtil so it is still
					// known when the result comes back; the camera writes to this path through
					// EXTRA_OUTPUT.
					ToolUtil.localTempImageFileName = "" + (new Date()).getTime() + ".png";
					String path = FileUtil.getFilePath(ToolUtil.localTempImageFileName);

					Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(path);
					Uri u = Uri.fromFile(f);
					intent1.putExtra("orientation", 0);

					intent1.putExtra(MediaStore.EXTRA_OUTPUT, u);
					ChatActivity.this.startActivityForResult(intent1, 6);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
	};

	private void doUnread() {
		// Passes updateMsg a Msg holding only the user pair and isReaded 0.
		Msg msg = new Msg();
		msg.setIsReaded(0);
		msg.setFromUser(YOU);
		msg.setToUser(I);

		WBApplication.msgDao.updateMsg(msg);
	}

}
