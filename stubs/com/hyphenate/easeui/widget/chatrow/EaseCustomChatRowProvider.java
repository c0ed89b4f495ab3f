// Stand-in for com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider of the app's EaseUI fork
// (Hyphenate UI kit 3.x): the hook for custom message rows. The app supplies none (it returns null),
// so no member is needed.
package com.hyphenate.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
