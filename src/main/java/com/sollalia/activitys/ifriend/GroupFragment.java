/*
 * Shows and sends text messages for one group conversation, whose id comes from the groupId
 * argument. A MessageAdapter bound to that id backs the list. onResume resets the conversation's
 * unread count, reloads and scrolls to the newest message. The send button passes text to
 * ChatActivity.sendText with the same id, then clears the field and reloads.
 */
package com.sollalia.activitys.ifriend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.adapter.MessageAdapter;
import com.gj.test.R;

/**
 * 约伴详情的群聊：活动群组的会话
 */
public class GroupFragment extends Fragment implements View.OnClickListener {

	private ListView listView;
	private EditText sendEt;
	private MessageAdapter adapter;
	private String groupId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_fragment, container, false);
		// The groupId argument must be set before the fragment is shown, because the adapter and
		// the conversation lookup both use it.
		groupId = getArguments().getString("groupId");
		listView = (ListView) view.findViewById(R.id.list);
		sendEt = (EditText) view.findViewById(R.id.et_sendmessage);
		view.findViewById(R.id.btn_send).setOnClickListener(this);
		adapter = new MessageAdapter(getActivity(), groupId);
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		EMChatManager.getInstance().getConversation(groupId).resetUnreadMsgCount();
		adapter.refresh();
		// getCount minus 1 selects the newest message so the list opens at the bottom.
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		String s = sendEt.getText().toString();
		// Only empty text is skipped. Text of only spaces is still sent, since nothing trims it.
		if (s.length() > 0) {
			ChatActivity.sendText(s, true, groupId);
			sendEt.setText("");
			adapter.refresh();
			listView.setSelection(adapter.getCount() - 1);
		}
	}
}
