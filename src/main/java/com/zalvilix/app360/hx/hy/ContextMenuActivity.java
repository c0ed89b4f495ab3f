package com.zalvilix.app360.hx.hy;

import android.os.Bundle;
import android.view.View;

import com.hyphenate.chat.EMMessage;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;

/**
 * 聊天消息长按菜单
 * Started for a result with the pressed message in the extra "message". The result code is the
 * chosen action, as ChatFragment.onActivityResult reads it: 1 copy, 2 delete. Backing out gives
 * RESULT_CANCELED, which does nothing.
 */
public class ContextMenuActivity extends BaseActivity implements View.OnClickListener {
	private static final int RESULT_CODE_COPY = 1;
	private static final int RESULT_CODE_DELETE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hx_context_menu);
		EMMessage message = getIntent().getParcelableExtra("message");
		View copyView = findViewById(R.id.hx_context_menu_copy);
		// 只有文字消息可以复制
		if (message.getType() != EMMessage.Type.TXT) {
			copyView.setVisibility(View.GONE);
			findViewById(R.id.hx_context_menu_line).setVisibility(View.GONE);
		}
		copyView.setOnClickListener(this);
		findViewById(R.id.hx_context_menu_delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hx_context_menu_copy:
			setResult(RESULT_CODE_COPY);
			break;
		case R.id.hx_context_menu_delete:
			setResult(RESULT_CODE_DELETE);
			break;
		default:
			break;
		}
		finish();
	}
}
