package com.zalvilix.app360.hx.hy;

import android.content.Intent;
import android.os.Bundle;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseFragmentActivity;

/**
 * 聊天页面
 * Hosts ChatFragment and hands it the intent's extras unchanged as its arguments ("userId",
 * "userName", "soid", "status", "mid", "doctId", "chatType", "isevaluate", "issue", "usersource"...).
 */
public class ChatActivity extends BaseFragmentActivity {
	private ChatFragment chatFragment;
	/** 聊天对方（或群）的id */
	private String toChatUsername;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hx_activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		// After a re-creation the fragment manager has already restored the fragment.
		chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.hx_chat_container);
		if (chatFragment == null) {
			chatFragment = new ChatFragment();
			chatFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.hx_chat_container, chatFragment).commit();
		}
	}

	/**
	 * Only reached when the activity is reused (single-task launch). The same chat stays open and
	 * keeps its arguments (callers pass changes through ChatFragment.setSoid/setStatus); a chat with
	 * someone else replaces this one.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		String username = intent.getStringExtra("userId");
		if (toChatUsername != null && toChatUsername.equals(username)) {
			super.onNewIntent(intent);
		} else {
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		chatFragment.onBackPressed();
	}
}
