// Stand-in for com.hyphenate.chat.EMGroup of the Hyphenate (Easemob) IM SDK 3.x: a chat group and
// its members.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String groupId;
	private final String groupName;
	final List<String> members = new ArrayList<String>();

	EMGroup(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
