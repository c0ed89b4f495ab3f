// Stand-in for com.hyphenate.easeui.ui.EaseChatFragment of the app's EaseUI fork (Hyphenate UI kit
// 3.x, customised by the app: evaluate/buy panel, follow-up counter, onResidueNumbers). A working
// minimal chat screen over the stand-in SDK: title bar, message list, text input with a send button,
// and the evaluate panel that the subclass switches with the input. The arguments are the chat
// activity's extras ("userId" = the other party or group id, "chatType" 2 = group chat, "userName" =
// the title). Layout: res/layout/ease_fragment_chat.xml.
package com.hyphenate.easeui.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.zalvilix.app360_2.R;

import java.io.File;
import java.util.List;

public class EaseChatFragment extends Fragment {
	protected Bundle fragmentArgs;
	protected int chatType;
	protected String toChatUsername;
	protected EaseTitleBar titleBar;
	protected EaseChatMessageList messageList;
	protected View inputMenu;
	protected Button evaluteButton;
	protected View evaluateRelativeLayout;
	protected View viewLineEvaluate;
	protected TextView tvQuestionTimes;
	protected TextView doctorServiceTextView;
	/** The preview text of the last message sent, read by the listener in onResidueNumbers. */
	protected String boundCountent;
	protected ClipboardManager clipboard;
	protected InputMethodManager inputManager;
	protected EMConversation conversation;
	/** The message last long-pressed. */
	protected EMMessage contextMenuMessage;
	private EditText inputEditText;
	private EaseChatFragmentListener chatFragmentListener;

	public interface EaseChatFragmentListener {
		/** Called before each message is sent, to add attributes. */
		void onSetMessageAttributes(EMMessage message);

		EaseCustomChatRowProvider onSetCustomChatRowProvider();

		void onEnterToChatDetails();

		/** Called after each message the user sends. */
		void onResidueNumbers();

		void onAvatarClick(String username);

		/** Returns true when it handled the click. */
		boolean onMessageBubbleClick(EMMessage message);

		void onMessageBubbleLongClick(EMMessage message);

		boolean onExtendMenuItemClick(int itemId, View view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ease_fragment_chat, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		fragmentArgs = getArguments();
		chatType = fragmentArgs.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
		toChatUsername = fragmentArgs.getString("userId");
		super.onActivityCreated(savedInstanceState);
		initView();
		setUpView();
	}

	protected void initView() {
		View root = getView();
		titleBar = (EaseTitleBar) root.findViewById(R.id.ease_chat_title_bar);
		messageList = (EaseChatMessageList) root.findViewById(R.id.ease_chat_message_list);
		tvQuestionTimes = (TextView) root.findViewById(R.id.ease_chat_question_times);
		viewLineEvaluate = root.findViewById(R.id.ease_chat_evaluate_line);
		evaluateRelativeLayout = root.findViewById(R.id.ease_chat_evaluate_layout);
		doctorServiceTextView = (TextView) root.findViewById(R.id.ease_chat_doctor_service_text);
		evaluteButton = (Button) root.findViewById(R.id.btn_evalute);
		inputMenu = root.findViewById(R.id.ease_chat_input_menu);
		inputEditText = (EditText) root.findViewById(R.id.ease_chat_input_edit);
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/** Fills the views; subclasses set toChatUsername and the listener first, then call this. */
	protected void setUpView() {
		String userName = fragmentArgs.getString("userName");
		titleBar.setTitle(TextUtils.isEmpty(userName) ? toChatUsername : userName);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
				chatType == EaseConstant.CHATTYPE_GROUP ? EMConversation.EMConversationType.GroupChat
						: EMConversation.EMConversationType.Chat, true);
		if (conversation != null) {
			conversation.markAllMessagesAsRead();
		}
		if (chatFragmentListener != null) {
			// The stand-in list draws its own rows only, so a provider would not be used.
			chatFragmentListener.onSetCustomChatRowProvider();
		}
		messageList.init(conversation, new EaseChatMessageList.MessageListItemClickListener() {
			@Override
			public boolean onBubbleClick(EMMessage message) {
				return chatFragmentListener != null && chatFragmentListener.onMessageBubbleClick(message);
			}

			@Override
			public void onBubbleLongClick(EMMessage message) {
				contextMenuMessage = message;
				if (chatFragmentListener != null) {
					chatFragmentListener.onMessageBubbleLongClick(message);
				}
			}

			@Override
			public void onUserAvatarClick(String username) {
				if (chatFragmentListener != null) {
					chatFragmentListener.onAvatarClick(username);
				}
			}
		});
		registerExtendMenuItem();
		getView().findViewById(R.id.ease_chat_send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = inputEditText.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					inputEditText.setText("");
					sendTextMessage(content);
				}
			}
		});
	}

	/**
	 * Hook for the extend menu (pictures, location…). The stand-in input bar has no extend menu, so
	 * there is nothing to register here.
	 */
	protected void registerExtendMenuItem() {
	}

	public void setChatFragmentListener(EaseChatFragmentListener listener) {
		this.chatFragmentListener = listener;
	}

	@Override
	public void onResume() {
		super.onResume();
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
		// Messages that came while the screen was away are now seen.
		if (conversation != null) {
			conversation.markAllMessagesAsRead();
		}
		messageList.refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
	}

	private final EMMessageListener messageListener = new EMMessageListener() {
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			// Whatever arrived in the open conversation is read at once; other conversations keep
			// their unread messages.
			if (conversation != null) {
				conversation.markAllMessagesAsRead();
			}
			messageList.refresh();
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageReadAckReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
		}
	};

	protected void sendTextMessage(String content) {
		sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
	}

	protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
		sendMessage(EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername));
	}

	/** Sends the file a content or file Uri points to; a missing file is refused with a toast. */
	protected void sendFileByUri(Uri uri) {
		String filePath = null;
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(0);
				}
				cursor.close();
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			filePath = uri.getPath();
		}
		if (filePath == null || !new File(filePath).exists()) {
			Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		sendMessage(EMMessage.createFileSendMessage(filePath, toChatUsername));
	}

	protected void sendMessage(EMMessage message) {
		if (chatType == EaseConstant.CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		if (chatFragmentListener != null) {
			chatFragmentListener.onSetMessageAttributes(message);
		}
		EMClient.getInstance().chatManager().sendMessage(message);
		messageList.refresh();
		boundCountent = EaseCommonUtils.getMessageDigest(message, getActivity());
		if (chatFragmentListener != null) {
			chatFragmentListener.onResidueNumbers();
		}
	}

	protected void hideKeyboard() {
		View focus = getActivity().getCurrentFocus();
		if (focus != null) {
			inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** Leaves the chat. */
	public void onBackPressed() {
		hideKeyboard();
		getActivity().finish();
	}
}
