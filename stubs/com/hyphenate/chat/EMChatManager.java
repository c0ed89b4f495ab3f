// Stand-in for com.hyphenate.chat.EMChatManager of the Hyphenate (Easemob) IM SDK 3.x. Conversations
// are kept in memory per user (in place of the SDK's local database); a sent message is stored in its
// conversation; incoming messages enter through receiveTextMessage, which is the stand-in's input
// point (what the chat server would push) and not an SDK method.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private final EMClient client;
	/** Every user's conversations by id, kept across logout like the SDK's database. */
	private final Map<String, Map<String, EMConversation>> stores = new HashMap<String, Map<String, EMConversation>>();
	/** The conversations of the logged-in user that are loaded in memory. */
	private final Map<String, EMConversation> loaded = new LinkedHashMap<String, EMConversation>();
	private final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();

	EMChatManager(EMClient client) {
		this.client = client;
	}

	public void loadAllConversations() {
		String user = client.getCurrentUser();
		if (user != null) {
			loaded.putAll(storeOf(user));
		}
	}

	public Map<String, EMConversation> getAllConversations() {
		return new LinkedHashMap<String, EMConversation>(loaded);
	}

	/**
	 * The logged-in user's conversation with this id, loaded into memory; created when missing and
	 * createIfNotExists is set. Null when logged out.
	 */
	public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
		String user = client.getCurrentUser();
		if (user == null) {
			return null;
		}
		Map<String, EMConversation> store = storeOf(user);
		EMConversation conversation = store.get(id);
		if (conversation == null) {
			if (!createIfNotExists) {
				return null;
			}
			conversation = new EMConversation(id, type);
			store.put(id, conversation);
		}
		loaded.put(id, conversation);
		return conversation;
	}

	/**
	 * Stores the message, sent by the logged-in user, in its conversation. Logged out, the send fails
	 * and nothing is stored.
	 */
	public void sendMessage(EMMessage message) {
		String user = client.getCurrentUser();
		if (user == null) {
			return;
		}
		message.from = user;
		getConversation(message.conversationId(), message.conversationType(), true).appendMessage(message);
	}

	public void addMessageListener(EMMessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Stand-in input (not SDK API): the server delivers a text message from "from". In a single chat
	 * "to" is the receiving user; in a group chat "to" is the group id and every member but the
	 * sender receives it. A receiver who has blacklisted the sender gets nothing. The message is
	 * stored unread in each receiver's conversation (also while that user is logged out); when the
	 * logged-in user is among them, the message listeners hear of it on the main looper.
	 */
	public void receiveTextMessage(String from, String to, EMMessage.ChatType chatType, String text) {
		List<String> receivers = chatType == EMMessage.ChatType.GroupChat
				? client.groupManager().membersOf(to) : Collections.singletonList(to);
		final List<EMMessage> received = new ArrayList<EMMessage>();
		for (String user : receivers) {
			if (user.equals(from) || client.contactManager().isBlocked(user, from)) {
				continue;
			}
			EMMessage message = new EMMessage(EMMessage.Direct.RECEIVE, EMMessage.Type.TXT, new EMTextMessageBody(text));
			message.from = from;
			message.to = to;
			message.chatType = chatType;
			message.unread = true;
			Map<String, EMConversation> store = storeOf(user);
			String id = message.conversationId();
			EMConversation conversation = store.get(id);
			if (conversation == null) {
				conversation = new EMConversation(id, message.conversationType());
				store.put(id, conversation);
			}
			conversation.appendMessage(message);
			if (user.equals(client.getCurrentUser())) {
				loaded.put(id, conversation);
				received.add(message);
			}
		}
		if (!received.isEmpty()) {
			client.post(new Runnable() {
				@Override
				public void run() {
					for (EMMessageListener listener : new ArrayList<EMMessageListener>(listeners)) {
						listener.onMessageReceived(received);
					}
				}
			});
		}
	}

	void clearMemory() {
		loaded.clear();
	}

	private Map<String, EMConversation> storeOf(String user) {
		Map<String, EMConversation> store = stores.get(user);
		if (store == null) {
			store = new LinkedHashMap<String, EMConversation>();
			stores.put(user, store);
		}
		return store;
	}
}
