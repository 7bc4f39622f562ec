/*
 * Lists the friends held in GjtcApp's contact map, sorted by user name, leaving out two
 * placeholder keys and blacklisted users, and opens a single chat for the tapped one. contactList
 * holds user names while the adapter shows ChatActivity.getNick names in the same order, so a
 * tapped position indexes contactList directly. refresh rebuilds both lists on every onResume.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.domain.User;
import com.gj.test.R;
import com.sollalia.GjtcApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 好友列表（不含黑名单里的），点击进入聊天
 */
public class ContactlistFragment extends Fragment {

	private ListView listView;
	private List<String> contactList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_contact, R.id.name, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps to contactList because both lists were filled in the same
				// order.
				startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", contactList.get(position)));
			}
		});
		return view;
	}

	/**
	 * 重新读取内存中的好友
	 */
	public void refresh() {
		contactList.clear();
		List<String> blackList = EMContactManager.getInstance().getBlackListUsernames();
		for (User user : GjtcApp.getInstance().getContactList().values()) {
			String username = user.getUsername();
			// Skips the "item_new_friends" and "item_groups" entries and any user on the SDK
			// blacklist.
			if (!username.equals("item_new_friends") && !username.equals("item_groups") && !blackList.contains(username)) {
				contactList.add(username);
			}
		}
		// Sorted by user name rather than by shown nickname, so the rows may not look
		// alphabetical.
		Collections.sort(contactList);
		adapter.clear();
		for (String username : contactList) {
			adapter.add(ChatActivity.getNick(username));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}
}
