package com.zalvilix.lib.widget;

import android.app.Dialog;
import android.content.Context;

import com.zalvilix.lib.R;

/**
 * 全局缓冲加载框
 * 
 * 创建即显示（调用方从不调用show()），用destroyProgressDialog()关闭。
 */
public class BufferProgressDialog extends Dialog {

	public BufferProgressDialog(Context context) {
		super(context, R.style.Theme_Lib_BufferDialog);
		setContentView(R.layout.buffer_dialog);
		// Not cancelable: the owner keeps a reference until it calls destroyProgressDialog, so a
		// dialog closed by the back key would block the next showProgressDialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		show();
	}

	/**
	 * 关闭加载框
	 */
	public void destroyProgressDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
