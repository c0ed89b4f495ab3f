package com.zalvilix.app360.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

/**
 * 带图片的提示小窗口<br/>
 * 上方图片，中间提示文字，下方确定/取消按钮。通过Builder创建。<br/>
 * 只能用按钮关闭(调用者在按钮回调里dismiss)，返回键和点击窗口外不关闭。
 */
public class RemindDialog extends Dialog {

	public RemindDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String message;
		private int pictureResId = 0;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 设置提示文字
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 设置上方的图片
		 */
		public Builder setPicture(int resId) {
			this.pictureResId = resId;
			return this;
		}

		/**
		 * 设置确定按钮的文字和点击回调，回调收到的which为DialogInterface.BUTTON_POSITIVE
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置取消按钮的文字和点击回调，没有设置时不显示取消按钮
		 */
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public RemindDialog create() {
			final RemindDialog dialog = new RemindDialog(context, R.style.remind_dialog_style);
			View layout = LayoutInflater.from(context).inflate(R.layout.remind_dialog, null);

			ImageView picture = (ImageView) layout.findViewById(R.id.remindDialogPicture);
			if (pictureResId != 0) {
				picture.setImageResource(pictureResId);
			} else {
				picture.setVisibility(View.GONE);
			}

			TextView messageView = (TextView) layout.findViewById(R.id.remindDialogMessage);
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}

			Button positiveButton = (Button) layout.findViewById(R.id.remindDialogPositiveButton);
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
			} else {
				positiveButton.setVisibility(View.GONE);
			}

			Button negativeButton = (Button) layout.findViewById(R.id.remindDialogNegativeButton);
			if (negativeButtonText != null) {
				negativeButton.setText(negativeButtonText);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
			} else {
				negativeButton.setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			dialog.setCancelable(false);
			return dialog;
		}
	}
}
