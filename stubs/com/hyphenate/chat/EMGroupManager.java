// Stand-in for com.hyphenate.chat.EMGroupManager of the Hyphenate (Easemob) IM SDK 3.x. Groups live in
// memory; they are made by addGroupOnServer, the stand-in's input point (in the real service the
// doctor's side creates the group), which is not an SDK method. The stand-in keeps one copy of the
// groups, so the local list and the server's list are the same.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	private final EMClient client;
	/** All groups by id. */
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	/** The logged-in user's groups loaded in memory. */
	private final List<EMGroup> loaded = new ArrayList<EMGroup>();

	EMGroupManager(EMClient client) {
		this.client = client;
	}

	/** Loads the logged-in user's groups into memory. */
	public void loadAllGroups() {
		loaded.clear();
		String user = client.getCurrentUser();
		if (user == null) {
			return;
		}
		for (EMGroup group : groups.values()) {
			if (group.members.contains(user)) {
				loaded.add(group);
			}
		}
	}

	public List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(loaded);
	}

	/** The groups the logged-in user has joined; they are loaded into memory too. */
	public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
		if (client.getCurrentUser() == null) {
			throw new HyphenateException(EMClient.USER_NOT_LOGIN, "User is not logged in");
		}
		loadAllGroups();
		return getAllGroups();
	}

	/**
	 * Stand-in input (not SDK API): on the server, the group groupId named groupName exists and
	 * member has joined it. Call once per member.
	 */
	public void addGroupOnServer(String groupId, String groupName, String member) {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			group = new EMGroup(groupId, groupName);
			groups.put(groupId, group);
		}
		if (!group.members.contains(member)) {
			group.members.add(member);
		}
	}

	List<String> membersOf(String groupId) {
		EMGroup group = groups.get(groupId);
		return group == null ? new ArrayList<String>() : new ArrayList<String>(group.members);
	}

	void clearMemory() {
		loaded.clear();
	}
}
