// Stand-in for com.hyphenate.chat.EMMessageBody of the Hyphenate (Easemob) IM SDK 3.x: the content of
// a message. toString() gives "kind:\"content\"", as the SDK's bodies do.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
