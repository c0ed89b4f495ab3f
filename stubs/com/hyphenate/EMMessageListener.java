// Stand-in for com.hyphenate.EMMessageListener of the Hyphenate (Easemob) IM SDK 3.x (before 3.4:
// exactly these five methods). The stand-in chat manager calls it on the main looper.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
	void onMessageReceived(List<EMMessage> messages);

	void onCmdMessageReceived(List<EMMessage> messages);

	void onMessageReadAckReceived(List<EMMessage> messages);

	void onMessageDeliveryAckReceived(List<EMMessage> messages);

	void onMessageChanged(EMMessage message, Object change);
}
