/*
 * Chat screen for one conversation: an intent with "groupId" opens a group chat, otherwise
 * "userId" names the other user. On open it clears the conversation's unread count, lists its
 * messages through MessageAdapter and scrolls to the last one. onSend sends the typed text with
 * sendText and then reloads the adapter. The static getNick picks the display name that the lists
 * and adapters also use.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.adapter.MessageAdapter;
import com.easemob.chatuidemo.domain.User;
import com.gj.test.R;
import com.sollalia.GjtcApp;
import com.sollalia.utils.GjtcUtils;

/**
 * 聊天页面：单聊传 userId，群聊传 groupId
 */
public class ChatActivity extends BaseActivity {

	private ListView listView;
	private EditText mEditTextContent;
	private TextView titleTv;
	private MessageAdapter adapter;
	private String toChatUsername;
	/**
	 * True when the intent carried a "groupId"; decides the chat type of each sent message.
	 */
	private boolean isGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		GjtcUtils.setStatusBar(this, getResources().getColor(R.color.title_color));
		isGroup = getIntent().getStringExtra("groupId") != null;
		// toChatUsername holds either a group id or a user name and is the conversation key for
		// the SDK.
		toChatUsername = isGroup ? getIntent().getStringExtra("groupId") : getIntent().getStringExtra("userId");
		titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText(getNick(toChatUsername));
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		listView = (ListView) findViewById(R.id.list);
		// Opening the screen marks this conversation as read, so the history list shows no unread
		// badge after returning.
		EMChatManager.getInstance().getConversation(toChatUsername).resetUnreadMsgCount();
		adapter = new MessageAdapter(this, toChatUsername);
		listView.setAdapter(adapter);
		listView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * 发送输入的文字
	 */
	public void onSend(View view) {
		String s = mEditTextContent.getText().toString();
		// Empty text is ignored, but the text is not trimmed, so spaces alone are still sent.
		if (s.length() > 0) {
			sendText(s, isGroup, toChatUsername);
			mEditTextContent.setText("");
			// Reloads the conversation's messages so the list shows what the SDK now holds, then
			// scrolls to the end.
			adapter.refresh();
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	public void onBack(View view) {
		finish();
	}

	/**
	 * 发送文本消息，失败时提示
	 */
	public static void sendText(final String content, boolean isGroup, String to) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Messages stay single-chat by default; only group chats set the type.
		if (isGroup) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		message.setReceipt(to);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				Toast.makeText(GjtcApp.getInstance(), R.string.send_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 会话对方显示的名字：群名、好友昵称，都没有时用户名
	 */
	public static String getNick(String username) {
		// Lookup order: a group with this id and a name wins, then a contact's nickname, else the
		// raw id. For example, a stranger who is neither a group nor a contact is shown by user
		// name.
		EMGroup group = EMGroupManager.getInstance().getGroup(username);
		if (group != null && group.getGroupName() != null) {
			return group.getGroupName();
		}
		User user = GjtcApp.getInstance().getContactList().get(username);
		if (user != null && user.getNick() != null) {
			return user.getNick();
		}
		return username;
	}
}
