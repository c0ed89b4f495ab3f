// Stand-in for com.hyphenate.easeui.domain.EaseUser of the app's EaseUI fork (Hyphenate UI kit 3.x): a
// chat user, known by name.
package com.hyphenate.easeui.domain;

public class EaseUser {
	protected final String username;

	public EaseUser(String username) {
		this.username = username;
	}
}
