/*
 * One page of the entry guide, built from a page index. The constructor inflates the page layout,
 * sets one of four guide images as its background, and rebuilds the row of page dots with this
 * page's dot marked. Only the last page shows the begin button, which finishes the hosting
 * EnterHelpActivity with slide animations and starts IndexActivity. The index must be 0 to 3, or
 * the image lookup throws ArrayIndexOutOfBoundsException.
 */
package com.zalvilix.app360.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvilix.app360.EnterHelpActivity;
import com.zalvilix.app360.IndexActivity;
import com.zalvilix.app360_2.R;

/**
 * Both constructors need an EnterHelpActivity and a page index, so the usual View constructor
 * signatures are absent.
 */
@SuppressLint("ViewConstructor")
public class HelpView extends LinearLayout{
	private EnterHelpActivity mActivity = null;
	private LinearLayout layDots; //  页面数量容器
	/**
	 * setPageDots sizes this array to the page count, and setCurPageDot reads it.
	 */
	private ImageView[] imgDots; // 存储底部导航小点图片
	
	
	public HelpView(EnterHelpActivity context,int viewType) {
		super(context);
		mActivity = context;
		LayoutInflater.from(context).inflate(R.layout.enter_guide_item, this, true);
		inintView(context,viewType);
	}
	
	public HelpView(EnterHelpActivity  context, AttributeSet attrs,int viewType) {
		super(context, attrs);
		mActivity = context;
		LayoutInflater.from(context).inflate(R.layout.enter_guide_item, this, true);
		inintView(context,viewType);
	}
	
	private void inintView(Context context,int viewNum){
		FrameLayout currentLayout = (FrameLayout) findViewById(R.id.enterGuideItemLayout);
		Button beginButton = (Button) findViewById(R.id.beginButton);
		layDots = (LinearLayout) findViewById(R.id.help_view_layout_page_dots);
		int[] imgResIds = new int[]{R.drawable.a_guies01,
									R.drawable.a_guies02,
									R.drawable.a_guies03,
									R.drawable.a_guies04};
		// The index picks the background; for example, 2 shows the third guide image.
		currentLayout.setBackgroundResource(imgResIds[viewNum]);
		setPageDots(imgResIds.length);
		// Runs after setPageDots has marked dot 0. Page 2, for example, ends with dot 2 white and
		// the others gray.
		setCurPageDot(viewNum, imgResIds.length);
		// With four images, only index 3 is the final page.
		if(viewNum == imgResIds.length-1){
			beginButton.setVisibility(VISIBLE);
			beginButton.setOnClickListener(new MyViewOnClickListener());
		}else{
			beginButton.setVisibility(GONE);
		}
	}
	
	 /**
	  * 初使化内部设置的点按钮
	  * @param pagenum
	  */
	 private void setPageDots(int pagenum) {
		// Clearing first leaves the row with exactly pagenum dots.
		layDots.removeAllViews();
		layDots.setGravity(Gravity.CENTER);
		// Creates one dot per page.
		imgDots = new ImageView[pagenum];
		for (int i = 0; i < imgDots.length; i++) {
			ImageView imgDot = new ImageView(mActivity);
			LayoutParams mLayoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			imgDot.setLayoutParams(mLayoutParams3);
			// Sets 15 px of padding on the left and right of each dot to space them apart.
			imgDot.setPadding(15, 0, 15, 0);
			imgDots[i] = imgDot;
			layDots.addView(imgDots[i]);
		}
		// The first dot is marked by default. The caller then marks the current page.
		setCurPageDot(0,pagenum);
	 }
	 
	 /**
	  * 设置底部小点的当前选中状态
	  * @param position
	  */
	 private void setCurPageDot(int position,int pagenum) {
			// pagenum must not exceed imgDots.length.
			for (int i = 0; i < pagenum; i++) { // 选中位置的小点为白色，其余为灰色
					if (position == i) {
						imgDots[i].setImageResource(R.drawable.guides_white);
					} else {
						imgDots[i].setImageResource(R.drawable.guides_gray);
					}
			}
		}
	
 class MyViewOnClickListener implements OnClickListener{
	 @Override
	 public void onClick(View view) {
		 int resId = view.getId();
		 switch (resId) {
		 case R.id.beginButton:// 进入按钮
				// Closes the guide with the library's left-right push animations, then opens the
				// main page.
				mActivity.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				// 跳转到主页面
				Intent intent = new Intent();
				intent.setClass(getContext(), IndexActivity.class);
				mActivity.startActivity(intent);
				break;
		 }
	 }
 }
}
