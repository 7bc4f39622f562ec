// Stand-in for the Easemob chat SDK's EMContactManager, in memory: a contact request is accepted at
// once on both sides; each user has a blacklist.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	private final Map<String, List<String>> contacts = new HashMap<String, List<String>>();
	private final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();

	public static EMContactManager getInstance() {
		return instance;
	}

	private static List<String> listOf(Map<String, List<String>> map, String username) {
		List<String> list = map.get(username);
		if (list == null) {
			list = new ArrayList<String>();
			map.put(username, list);
		}
		return list;
	}

	private static void add(List<String> list, String username) {
		if (!list.contains(username)) {
			list.add(username);
		}
	}

	public synchronized List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>(listOf(contacts, EMChatManager.getInstance().user()));
	}

	/**
	 * The reason is ignored in this stub; the Easemob SDK sends it along with the contact
	 * invitation.
	 */
	public synchronized void addContact(String toAddUsername, String reason) throws EaseMobException {
		String username = EMChatManager.getInstance().user();
		add(listOf(contacts, username), toAddUsername);
		add(listOf(contacts, toAddUsername), username);
	}

	public synchronized List<String> getBlackListUsernames() {
		return new ArrayList<String>(listOf(blackLists, EMChatManager.getInstance().getCurrentUser()));
	}

	public synchronized List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		return new ArrayList<String>(listOf(blackLists, EMChatManager.getInstance().user()));
	}

	public synchronized void saveBlackList(List<String> blackList) {
		blackLists.put(EMChatManager.getInstance().getCurrentUser(), new ArrayList<String>(blackList));
	}

	public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
		listOf(blackLists, EMChatManager.getInstance().user()).remove(username);
	}
}
