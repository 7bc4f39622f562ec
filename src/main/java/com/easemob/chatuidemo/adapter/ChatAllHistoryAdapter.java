/*
 * Renders one row per conversation with the other side's display name, an unread badge, the last
 * message's text and its time as "MM-dd HH:mm". It reads from the list the fragment passes in, so
 * changes made there show after notifyDataSetChanged.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.gj.test.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 会话列表：对方、最后一条消息、时间和未读数
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

	private LayoutInflater inflater;
	/**
	 * Uses the device's time zone; for example, a message at 14:05 on 3 March shows "03-03 14:05".
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

	public ChatAllHistoryAdapter(Context context, List<EMConversation> objects) {
		super(context, R.layout.row_chat_history, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; every field is set below, so no text from another conversation
		// remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.name);
		TextView unreadTv = (TextView) convertView.findViewById(R.id.unread_msg_number);
		TextView messageTv = (TextView) convertView.findViewById(R.id.message);
		TextView timeTv = (TextView) convertView.findViewById(R.id.time);
		EMConversation conversation = getItem(position);
		nameTv.setText(ChatActivity.getNick(conversation.getUserName()));
		if (conversation.getUnreadMsgCount() > 0) {
			unreadTv.setText(String.valueOf(conversation.getUnreadMsgCount()));
			unreadTv.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not
			// they have unread messages.
			unreadTv.setVisibility(View.INVISIBLE);
		}
		EMMessage lastMessage = conversation.getLastMessage();
		// The body is cast to a text body, so only text messages can be shown here; any other body
		// type throws ClassCastException.
		messageTv.setText(((TextMessageBody) lastMessage.getBody()).getMessage());
		timeTv.setText(format.format(new Date(lastMessage.getMsgTime())));
		return convertView;
	}
}
