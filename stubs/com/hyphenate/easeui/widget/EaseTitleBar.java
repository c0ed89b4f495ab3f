// Stand-in for com.hyphenate.easeui.widget.EaseTitleBar of the app's EaseUI fork (Hyphenate UI kit
// 3.x): the chat screen's title bar, with a back area on the left, the title, and a text button on
// the right (hidden until shown). Its layout is res/layout/ease_widget_title_bar.xml.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

public class EaseTitleBar extends RelativeLayout {
	private final View leftLayout;
	private final TextView titleView;
	private final TextView rightTitleView;

	public EaseTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ease_widget_title_bar, this);
		leftLayout = findViewById(R.id.ease_title_left_layout);
		titleView = (TextView) findViewById(R.id.ease_title_text);
		rightTitleView = (TextView) findViewById(R.id.ease_title_right_text);
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setLeftLayoutClickListener(OnClickListener listener) {
		leftLayout.setOnClickListener(listener);
	}

	public void setRightTVVisibility(int visibility) {
		rightTitleView.setVisibility(visibility);
	}

	public TextView getRightTitleView() {
		return rightTitleView;
	}
}
