// Stand-in for com.hyphenate.easeui.controller.EaseUI of the app's EaseUI fork (Hyphenate UI kit 3.x):
// the UI kit's singleton, here only holding the notifier. Works without EaseUI.init.
package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.model.EaseNotifier;

public class EaseUI {
	private static EaseUI instance;
	private final EaseNotifier notifier = new EaseNotifier();

	public static synchronized EaseUI getInstance() {
		if (instance == null) {
			instance = new EaseUI();
		}
		return instance;
	}

	public EaseNotifier getNotifier() {
		return notifier;
	}
}
