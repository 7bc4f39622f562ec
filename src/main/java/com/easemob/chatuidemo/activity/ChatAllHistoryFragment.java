/*
 * Shows every conversation that has at least one message, newest last message first, and opens
 * ChatActivity for the tapped one. conversationList is the same list object given to
 * ChatAllHistoryAdapter, so refresh refills it in place and only notifies the adapter. refresh
 * runs on every onResume, which picks up new messages and cleared unread counts after returning
 * from a chat.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.adapter.ChatAllHistoryAdapter;
import com.gj.test.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话历史，最新的在前
 */
public class ChatAllHistoryFragment extends Fragment {

	private ListView listView;
	private ChatAllHistoryAdapter adapter;
	/**
	 * Shared with the adapter, so it is changed in place; assigning a new list here would leave
	 * the adapter showing the old one.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	public View errorItem;
	public TextView errorText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation_history, container, false);
		errorItem = view.findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		// Fills the list once here; onResume then clears and reloads it, so the first display
		// builds it twice.
		conversationList.addAll(loadConversationsWithRecentChat());
		listView = (ListView) view.findViewById(R.id.list);
		adapter = new ChatAllHistoryAdapter(getActivity(), conversationList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = adapter.getItem(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// Group or single chat is judged from the last message's chat type, and the
				// conversation's user name becomes the matching extra.
				if (conversation.getLastMessage().getChatType() == EMMessage.ChatType.GroupChat) {
					intent.putExtra("groupId", conversation.getUserName());
				} else {
					intent.putExtra("userId", conversation.getUserName());
				}
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * 刷新会话列表
	 */
	public void refresh() {
		conversationList.clear();
		conversationList.addAll(loadConversationsWithRecentChat());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 有消息的会话，按最后一条消息的时间从新到旧
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations without messages are left out, so every entry has a last message for
			// the comparator and the adapter to read.
			if (conversation.getMsgCount() > 0) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation con1, EMConversation con2) {
				// Arguments are swapped to sort descending. For example, with con1 at time 500 and
				// con2 at 900, compare gives Long.compare(900, 500) = 1, so the conversation at
				// 900 comes first.
				return Long.compare(con2.getLastMessage().getMsgTime(), con1.getLastMessage().getMsgTime());
			}
		});
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}
}
