package com.zalvilix.app360.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框<br/>
 * 有焦点且有内容时右侧显示清除图标，点击图标清空内容。<br/>
 * 图标取布局里设置的drawableRight，没有设置时用系统的删除图标。
 */
public class MyClearEditText extends EditText implements TextWatcher {

	private Drawable mClearDrawable;
	private boolean hasFocus = false;

	public MyClearEditText(Context context) {
		super(context);
		init();
	}

	public MyClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
		}
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		addTextChangedListener(this);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		hasFocus = focused;
		setClearIconVisible(focused && getText().length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 抬起的位置落在右侧图标范围内即为点击清除
			int iconLeft = getWidth() - getTotalPaddingRight();
			int iconRight = getWidth() - getPaddingRight();
			if (event.getX() >= iconLeft && event.getX() <= iconRight) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 显示或隐藏右侧的清除图标
	 */
	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (hasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
