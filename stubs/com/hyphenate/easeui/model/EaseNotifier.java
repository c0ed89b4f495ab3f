// Stand-in for com.hyphenate.easeui.model.EaseNotifier of the app's EaseUI fork (Hyphenate UI kit
// 3.x): the new-message notification. The UI kit posts notifications only when the app's own helper
// hands it messages from a global listener set up in EaseUI.init; this app has no such setup, so the
// stand-in never posts one.
package com.hyphenate.easeui.model;

public class EaseNotifier {
	/** Clears the new-message notification; the stand-in has posted none, so nothing is left to clear. */
	public void reset() {
	}
}
