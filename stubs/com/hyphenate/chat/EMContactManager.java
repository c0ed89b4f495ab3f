// Stand-in for com.hyphenate.chat.EMContactManager of the Hyphenate (Easemob) IM SDK 3.x: each user's
// blacklist, kept in memory. Messages from a blacklisted user are not delivered (see
// EMChatManager.receiveTextMessage). Changing it needs a login, as in the SDK.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
	private final EMClient client;
	private final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();

	EMContactManager(EMClient client) {
		this.client = client;
	}

	/** The logged-in user's blacklist; empty when logged out. */
	public List<String> getBlackListUsernames() {
		String user = client.getCurrentUser();
		return user == null ? new ArrayList<String>() : new ArrayList<String>(listOf(user));
	}

	/** "both" is deprecated in SDK 3.x and changes nothing. */
	public void addUserToBlackList(String username, boolean both) throws HyphenateException {
		List<String> list = listOf(loggedInUser());
		if (!list.contains(username)) {
			list.add(username);
		}
	}

	public void removeUserFromBlackList(String username) throws HyphenateException {
		listOf(loggedInUser()).remove(username);
	}

	public List<String> getBlackListFromServer() throws HyphenateException {
		return new ArrayList<String>(listOf(loggedInUser()));
	}

	boolean isBlocked(String user, String sender) {
		List<String> list = blackLists.get(user);
		return list != null && list.contains(sender);
	}

	private String loggedInUser() throws HyphenateException {
		String user = client.getCurrentUser();
		if (user == null) {
			throw new HyphenateException(EMClient.USER_NOT_LOGIN, "User is not logged in");
		}
		return user;
	}

	private List<String> listOf(String user) {
		List<String> list = blackLists.get(user);
		if (list == null) {
			list = new ArrayList<String>();
			blackLists.put(user, list);
		}
		return list;
	}
}
