// Stand-in for com.hyphenate.chat.EMConversation of the Hyphenate (Easemob) IM SDK 3.x: one chat's
// messages in time order, with real unread counts (received messages stay unread until marked read).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EMConversation {
	public enum EMConversationType {
		Chat, GroupChat
	}

	private final String id;
	private final EMConversationType type;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String id, EMConversationType type) {
		this.id = id;
		this.type = type;
	}

	public String conversationId() {
		return id;
	}

	public EMConversationType getType() {
		return type;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.unread) {
				count++;
			}
		}
		return count;
	}

	public void markAllMessagesAsRead() {
		for (EMMessage message : messages) {
			message.unread = false;
		}
	}

	public void removeMessage(String msgId) {
		for (Iterator<EMMessage> it = messages.iterator(); it.hasNext();) {
			if (it.next().getMsgId().equals(msgId)) {
				it.remove();
			}
		}
	}

	public List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	void appendMessage(EMMessage message) {
		messages.add(message);
	}
}
