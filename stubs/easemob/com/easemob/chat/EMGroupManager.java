// Stand-in for the Easemob chat SDK's EMGroupManager, in memory. Groups the app names that this
// process never created (e.g. ones the server already had) come into being on the first join.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private long lastGroupId = System.currentTimeMillis();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public synchronized EMGroup createPublicGroup(String groupName, String desc, String[] members,
			boolean needApprovalRequired) throws EaseMobException {
		String owner = EMChatManager.getInstance().user();
		EMGroup group = new EMGroup(String.valueOf(++lastGroupId), groupName);
		group.members.add(owner);
		if (members != null) {
			for (String member : members) {
				group.members.add(member);
			}
		}
		groups.put(group.getGroupId(), group);
		return group;
	}

	public synchronized void joinGroup(String groupId) throws EaseMobException {
		String username = EMChatManager.getInstance().user();
		EMGroup group = groups.get(groupId);
		if (group == null) {
			group = new EMGroup(groupId, null);
			groups.put(groupId, group);
		}
		if (!group.members.contains(username)) {
			group.members.add(username);
		}
	}

	public synchronized void exitFromGroup(String groupId) throws EaseMobException {
		removeUserFromGroup(groupId, EMChatManager.getInstance().user());
	}

	public synchronized void exitAndDeleteGroup(String groupId) throws EaseMobException {
		EMChatManager.getInstance().user();
		groups.remove(groupId);
	}

	public synchronized void removeUserFromGroup(String groupId, String username) throws EaseMobException {
		EMGroup group = groups.get(groupId);
		if (group != null) {
			group.members.remove(username);
		}
	}

	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	/**
	 * Does nothing in this stub; in the Easemob SDK it loads the saved groups from local storage
	 * into memory.
	 */
	public void loadAllGroups() {
	}

	/** The groups the current user is a member of. */
	public synchronized List<EMGroup> getGroupsFromServer() throws EaseMobException {
		String username = EMChatManager.getInstance().user();
		List<EMGroup> list = new ArrayList<EMGroup>();
		for (EMGroup group : groups.values()) {
			if (group.members.contains(username)) {
				list.add(group);
			}
		}
		return list;
	}
}
