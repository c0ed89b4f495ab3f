// Stand-in for com.hyphenate.easeui.widget.EaseChatMessageList of the app's EaseUI fork (Hyphenate UI
// kit 3.x): the message list of one conversation. Received messages sit on the left, sent ones on the
// right; a time label starts each run of messages. Rows use res/layout/ease_row_chat_message.xml.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.util.DateUtils;
import com.zalvilix.app360_2.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EaseChatMessageList extends ListView {
	/** A message more than this long (ms) after the one before it gets its own time label. */
	private static final long TIME_LABEL_GAP = 30 * 1000;

	private EMConversation conversation;
	private MessageListItemClickListener itemClickListener;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public interface MessageListItemClickListener {
		boolean onBubbleClick(EMMessage message);

		void onBubbleLongClick(EMMessage message);

		void onUserAvatarClick(String username);
	}

	public EaseChatMessageList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** conversation may be null (no login): the list then stays empty. */
	public void init(EMConversation conversation, MessageListItemClickListener listener) {
		this.conversation = conversation;
		this.itemClickListener = listener;
		setAdapter(adapter);
		refresh();
	}

	/** Reloads the conversation's messages and scrolls to the newest. */
	public void refresh() {
		messages.clear();
		if (conversation != null) {
			messages.addAll(conversation.getAllMessages());
		}
		adapter.notifyDataSetChanged();
		if (!messages.isEmpty()) {
			setSelection(messages.size() - 1);
		}
	}

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_row_chat_message, parent, false);
			}
			final EMMessage message = messages.get(position);
			TextView timeView = (TextView) convertView.findViewById(R.id.ease_row_time);
			if (position == 0 || message.getMsgTime() - messages.get(position - 1).getMsgTime() > TIME_LABEL_GAP) {
				timeView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				timeView.setVisibility(View.VISIBLE);
			} else {
				timeView.setVisibility(View.GONE);
			}
			boolean sent = message.direct() == EMMessage.Direct.SEND;
			((LinearLayout) convertView.findViewById(R.id.ease_row_line)).setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
			ImageView leftAvatar = (ImageView) convertView.findViewById(R.id.ease_row_avatar_left);
			ImageView rightAvatar = (ImageView) convertView.findViewById(R.id.ease_row_avatar_right);
			leftAvatar.setVisibility(sent ? View.GONE : View.VISIBLE);
			rightAvatar.setVisibility(sent ? View.VISIBLE : View.GONE);
			TextView bubble = (TextView) convertView.findViewById(R.id.ease_row_bubble);
			bubble.setBackgroundColor(sent ? Color.parseColor("#C5E1A5") : Color.WHITE);
			// Every message, whatever its type, becomes one text bubble holding its digest, unlike
			// EaseUI, whose adapter gives image, video, file and other messages their own kinds of
			// chat row.
			bubble.setText(EaseSmileUtils.getSmiledText(getContext(), EaseCommonUtils.getMessageDigest(message, getContext())),
					TextView.BufferType.SPANNABLE);

			bubble.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The boolean that onBubbleClick returns is ignored in this stub, while in
					// EaseUI a false return lets the row handle the click itself.
					itemClickListener.onBubbleClick(message);
				}
			});
			bubble.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					itemClickListener.onBubbleLongClick(message);
					return true;
				}
			});
			OnClickListener avatarClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onUserAvatarClick(message.getFrom());
				}
			};
			leftAvatar.setOnClickListener(avatarClick);
			rightAvatar.setOnClickListener(avatarClick);
			return convertView;
		}
	};
}
