package com.zalvilix.app360.hx.hy;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.exceptions.HyphenateException;
import com.zalvilix.lib.utils.LogUtilBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信帮助类：会话、群组和黑名单的同步，登出
 */
public class DemoHelper {
	private static final String TAG = "DemoHelper";
	private static DemoHelper instance = null;

	/**
	 * Sync work is posted to the main looper, so the callbacks may touch views and the flags are
	 * only read and written on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private boolean isGroupsSyncedWithServer = false;
	private boolean isSyncingGroupsWithServer = false;
	private boolean isBlackListSyncedWithServer = false;
	private boolean isSyncingBlackListWithServer = false;

	private DemoHelper() {
	}

	public synchronized static DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	/**
	 * 退出登录。The sync flags are cleared either way, so the next user syncs again.
	 *
	 * @param unbindDeviceToken 是否解绑推送
	 * @param callback          may be null
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {

			@Override
			public void onSuccess() {
				reset();
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}

			@Override
			public void onError(int code, String error) {
				reset();
				if (callback != null) {
					callback.onError(code, error);
				}
			}
		});
	}

	private void reset() {
		isGroupsSyncedWithServer = false;
		isSyncingGroupsWithServer = false;
		isBlackListSyncedWithServer = false;
		isSyncingBlackListWithServer = false;
	}

	public boolean isGroupsSyncedWithServer() {
		return isGroupsSyncedWithServer;
	}

	public boolean isSyncingGroupsWithServer() {
		return isSyncingGroupsWithServer;
	}

	public boolean isBlackListSyncedWithServer() {
		return isBlackListSyncedWithServer;
	}

	public boolean isSyncingBlackListWithServer() {
		return isSyncingBlackListWithServer;
	}

	/**
	 * 从服务器获取已加入的群组。A call while a fetch is running is ignored. Without a chat login
	 * the fetch fails and the groups stay unsynced.
	 *
	 * @param callback may be null
	 */
	public void asyncFetchGroupsFromServer(final EMCallBack callback) {
		if (isSyncingGroupsWithServer) {
			return;
		}
		isSyncingGroupsWithServer = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
					isGroupsSyncedWithServer = true;
					isSyncingGroupsWithServer = false;
					if (callback != null) {
						callback.onSuccess();
					}
				} catch (HyphenateException e) {
					isGroupsSyncedWithServer = false;
					isSyncingGroupsWithServer = false;
					LogUtilBase.LogE(TAG, "fetch groups failed: " + e.getMessage());
					if (callback != null) {
						callback.onError(e.getErrorCode(), e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * 从服务器获取黑名单。Same rules as asyncFetchGroupsFromServer.
	 *
	 * @param callback gets the blacklisted user names; may be null
	 */
	public void asyncFetchBlackListFromServer(final EMValueCallBack<List<String>> callback) {
		if (isSyncingBlackListWithServer) {
			return;
		}
		isSyncingBlackListWithServer = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> usernames = EMClient.getInstance().contactManager().getBlackListFromServer();
					isBlackListSyncedWithServer = true;
					isSyncingBlackListWithServer = false;
					if (callback != null) {
						callback.onSuccess(usernames);
					}
				} catch (HyphenateException e) {
					isBlackListSyncedWithServer = false;
					isSyncingBlackListWithServer = false;
					LogUtilBase.LogE(TAG, "fetch blacklist failed: " + e.getMessage());
					if (callback != null) {
						callback.onError(e.getErrorCode(), e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * 已载入内存的某一类会话（单聊或群聊）
	 */
	public List<EMConversation> getConversations(EMConversation.EMConversationType type) {
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
			if (conversation.getType() == type) {
				list.add(conversation);
			}
		}
		return list;
	}

	/**
	 * 取会话，没有时按 createIfNotExists 创建。Null without a chat login.
	 */
	public EMConversation creatConverSation(EMConversation.EMConversationType type, String id, boolean createIfNotExists) {
		return EMClient.getInstance().chatManager().getConversation(id, type, createIfNotExists);
	}

	/**
	 * 把聊天对方移出黑名单（重新购买服务或下单后调用），不在黑名单里就什么也不做
	 */
	public static void clearBlackList(String user) {
		if (EMClient.getInstance().contactManager().getBlackListUsernames().contains(user)) {
			try {
				EMClient.getInstance().contactManager().removeUserFromBlackList(user);
			} catch (HyphenateException e) {
				LogUtilBase.LogE(TAG, "remove from blacklist failed: " + e.getMessage());
			}
		}
	}

	/**
	 * 未读消息总数。The list may be null (not set yet) or hold null entries (made without a chat
	 * login); those count as 0.
	 */
	public static int getUnreadMsgCountTotal(List<EMConversation> list) {
		int total = 0;
		if (list != null) {
			for (EMConversation conversation : list) {
				if (conversation != null) {
					total += conversation.getUnreadMsgCount();
				}
			}
		}
		return total;
	}
}
