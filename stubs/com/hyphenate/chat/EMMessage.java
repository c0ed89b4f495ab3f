// Stand-in for com.hyphenate.chat.EMMessage of the Hyphenate (Easemob) IM SDK 3.x: one chat message
// (text, video or file). Parcelable, as the app passes it in an Intent.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.UUID;

public class EMMessage implements Parcelable {
	/**
	 * Only two chat types here, unlike the SDK's ChatType, which also has ChatRoom.
	 */
	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	/**
	 * Only three message kinds here, unlike the SDK's Type, which also has IMAGE, VOICE, LOCATION
	 * and CMD.
	 */
	public enum Type {
		TXT, VIDEO, FILE
	}

	String msgId;
	String from;
	String to;
	long msgTime;
	ChatType chatType = ChatType.Chat;
	Direct direct;
	Type type;
	EMMessageBody body;
	/** Only received messages are ever unread. */
	boolean unread;

	EMMessage(Direct direct, Type type, EMMessageBody body) {
		this.msgId = UUID.randomUUID().toString();
		this.msgTime = System.currentTimeMillis();
		this.direct = direct;
		this.type = type;
		this.body = body;
	}

	public static EMMessage createTxtSendMessage(String content, String username) {
		EMMessage message = new EMMessage(Direct.SEND, Type.TXT, new EMTextMessageBody(content));
		message.to = username;
		return message;
	}

	public static EMMessage createVideoSendMessage(String videoFilePath, String imageThumbPath, int timeLength, String username) {
		EMMessage message = new EMMessage(Direct.SEND, Type.VIDEO,
				new EMVideoMessageBody(videoFilePath, imageThumbPath, timeLength, new File(videoFilePath).length()));
		message.to = username;
		return message;
	}

	public static EMMessage createFileSendMessage(String filePath, String username) {
		EMMessage message = new EMMessage(Direct.SEND, Type.FILE,
				new EMNormalFileMessageBody(filePath, new File(filePath).getName()));
		message.to = username;
		return message;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public Direct direct() {
		return direct;
	}

	public Type getType() {
		return type;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	/** A group message belongs to the group's conversation; a single chat to the other user's. */
	String conversationId() {
		return (chatType == ChatType.GroupChat || direct == Direct.SEND) ? to : from;
	}

	EMConversation.EMConversationType conversationType() {
		return chatType == ChatType.GroupChat ? EMConversation.EMConversationType.GroupChat
				: EMConversation.EMConversationType.Chat;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeString(from);
		dest.writeString(to);
		dest.writeLong(msgTime);
		dest.writeInt(chatType.ordinal());
		dest.writeInt(direct.ordinal());
		dest.writeInt(type.ordinal());
		dest.writeInt(unread ? 1 : 0);
		switch (type) {
		case TXT:
			dest.writeString(((EMTextMessageBody) body).message);
			break;
		case VIDEO:
			EMVideoMessageBody video = (EMVideoMessageBody) body;
			dest.writeString(video.localUrl);
			dest.writeString(video.localThumb);
			dest.writeInt(video.duration);
			dest.writeLong(video.fileLength);
			break;
		case FILE:
			EMNormalFileMessageBody file = (EMNormalFileMessageBody) body;
			dest.writeString(file.localUrl);
			dest.writeString(file.fileName);
			break;
		}
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			String msgId = in.readString();
			String from = in.readString();
			String to = in.readString();
			long msgTime = in.readLong();
			ChatType chatType = ChatType.values()[in.readInt()];
			Direct direct = Direct.values()[in.readInt()];
			Type type = Type.values()[in.readInt()];
			boolean unread = in.readInt() == 1;
			EMMessageBody body;
			switch (type) {
			case TXT:
				body = new EMTextMessageBody(in.readString());
				break;
			case VIDEO:
				body = new EMVideoMessageBody(in.readString(), in.readString(), in.readInt(), in.readLong());
				break;
			default:
				body = new EMNormalFileMessageBody(in.readString(), in.readString());
				break;
			}
			EMMessage message = new EMMessage(direct, type, body);
			message.msgId = msgId;
			message.from = from;
			message.to = to;
			message.msgTime = msgTime;
			message.chatType = chatType;
			message.unread = unread;
			return message;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
