// Stand-in for the Easemob chat SDK's EMChatManager. The chat service can't be had, so its state
// lives in memory in the app process: login records the current user, and a text sent to a user
// lands at once in both users' conversations (a group text: in each member's conversation of the group).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	/** Each user's conversations, by the other user's name. */
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		synchronized (this) {
			currentUser = username;
		}
		callback.onSuccess();
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** The logged-in user; the service refuses everything else without one. */
	synchronized String user() throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("not logged in");
		}
		return currentUser;
	}

	/**
	 * Does nothing in this stub; in the Easemob SDK it loads the stored conversations from the
	 * local database into memory.
	 */
	public void loadAllConversations() {
	}

	private Hashtable<String, EMConversation> conversationsOf(String username) {
		Hashtable<String, EMConversation> table = conversations.get(username);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversations.put(username, table);
		}
		return table;
	}

	private EMConversation conversation(String owner, String username) {
		Hashtable<String, EMConversation> table = conversationsOf(owner);
		EMConversation conversation = table.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			table.put(username, conversation);
		}
		return conversation;
	}

	/** The current user's conversations, by the other user's name (empty when nobody is logged in). */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversationsOf(currentUser));
	}

	public synchronized EMConversation getConversation(String username) {
		return conversation(currentUser, username);
	}

	public void sendMessage(EMMessage message) throws EaseMobException {
		List<String> members = new ArrayList<String>();
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroup group = EMGroupManager.getInstance().getGroup(message.getTo());
			if (group != null) {
				members = group.getMembers();
			}
		}
		synchronized (this) {
			String from = user();
			message.from = from;
			message.msgTime = System.currentTimeMillis();
			conversation(from, message.getTo()).addMessage(message);
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				for (String member : members) {
					if (!member.equals(from)) {
						conversation(member, message.getTo()).addMessage(message.received());
					}
				}
			} else {
				conversation(message.getTo(), from).addMessage(message.received());
			}
		}
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		try {
			sendMessage(message);
			callback.onSuccess();
		} catch (EaseMobException e) {
			callback.onError(-1, e.getMessage());
		}
	}
}
