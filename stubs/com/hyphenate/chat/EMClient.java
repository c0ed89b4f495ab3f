// Stand-in for com.hyphenate.chat.EMClient of the Hyphenate (Easemob) IM SDK 3.x. A local, in-memory
// chat service: login succeeds for any non-empty user name and password (the passwords in the app are
// placeholders), nothing leaves the process, and every callback is posted to the main looper, as the
// real SDK answers later from its own thread. Works without EMClient.init, which the app never calls.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

public class EMClient {
	/** Error codes, same values as the SDK's EMError. */
	static final int INVALID_USER_NAME = 101;
	static final int INVALID_PASSWORD = 102;
	static final int USER_ALREADY_LOGIN = 200;
	static final int USER_NOT_LOGIN = 201;

	private static EMClient instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final EMChatManager chatManager = new EMChatManager(this);
	private final EMGroupManager groupManager = new EMGroupManager(this);
	private final EMContactManager contactManager = new EMContactManager(this);
	/** The logged-in user, null when logged out. */
	private String currentUser;

	public static synchronized EMClient getInstance() {
		if (instance == null) {
			instance = new EMClient();
		}
		return instance;
	}

	public void login(final String userName, final String password, final EMCallBack callback) {
		post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(userName)) {
					callback.onError(INVALID_USER_NAME, "username is invalid");
				} else if (TextUtils.isEmpty(password)) {
					callback.onError(INVALID_PASSWORD, "password is invalid");
				} else if (currentUser != null) {
					callback.onError(USER_ALREADY_LOGIN, "User is already login");
				} else {
					currentUser = userName;
					// A fresh login starts with nothing in memory; loadAllConversations/loadAllGroups
					// bring the user's stored data in.
					chatManager.clearMemory();
					groupManager.clearMemory();
					callback.onSuccess();
				}
			}
		});
	}

	/**
	 * Logs out at once and reports success afterwards. The stand-in has no push service, so
	 * unbindToken changes nothing. The user's conversations stay stored for the next login.
	 */
	public void logout(boolean unbindToken, final EMCallBack callback) {
		currentUser = null;
		chatManager.clearMemory();
		groupManager.clearMemory();
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess();
				}
			});
		}
	}

	public boolean isLoggedInBefore() {
		return currentUser != null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public EMContactManager contactManager() {
		return contactManager;
	}

	void post(Runnable runnable) {
		mainHandler.post(runnable);
	}
}
