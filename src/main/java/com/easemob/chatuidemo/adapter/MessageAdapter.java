/*
 * Lists the messages of one SDK conversation using two row layouts. Received messages inflate
 * row_received_message and also show the sender; sent ones use row_sent_message. The two view
 * types keep a recycled row from being reused for the other direction. refresh fetches the message
 * list from the conversation again before notifying the list.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.gj.test.R;

import java.util.List;

/**
 * 一个会话的消息：发出的在右，收到的在左并显示发送人
 */
public class MessageAdapter extends BaseAdapter {

	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;

	private LayoutInflater inflater;
	private EMConversation conversation;
	/**
	 * Obtained from getAllMessages; refresh fetches it again so newly sent or received messages
	 * appear.
	 */
	private List<EMMessage> messages;

	public MessageAdapter(Context context, String username) {
		inflater = LayoutInflater.from(context);
		conversation = EMChatManager.getInstance().getConversation(username);
		messages = conversation.getAllMessages();
	}

	/**
	 * 重新读取会话中的消息
	 */
	public void refresh() {
		messages = conversation.getAllMessages();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType returns, 0 and 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// ListView only hands back convertViews of the same type, which is why getView can choose
		// the layout once, when a row is first created.
		return getItem(position).direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage message = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (message.direct == EMMessage.Direct.RECEIVE) {
				convertView = inflater.inflate(R.layout.row_received_message, parent, false);
				holder.tvUserId = (TextView) convertView.findViewById(R.id.tv_userid);
			} else {
				convertView = inflater.inflate(R.layout.row_sent_message, parent, false);
			}
			holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only received rows have tvUserId set, so the sender's id is written only there.
		if (holder.tvUserId != null) {
			holder.tvUserId.setText(message.getFrom());
		}
		// Like the history list, this casts the body to text and assumes a text message.
		holder.tv.setText(((TextMessageBody) message.getBody()).getMessage());
		return convertView;
	}

	static class ViewHolder {
		TextView tv;
		TextView tvUserId;
	}
}
