/*
 * Shows the first-run guide as a ViewPager of bundled images, with a row of dots that marks the
 * current page. Only the last page shows a button, and the back key is disabled, so that button is
 * the way out. It opens IndexActivity when LoginUtil reports a login and AccountActivity
 * otherwise. onDestroy recycles the page bitmaps.
 */
package com.zalvilix.app360;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvilix.app360.adapter.MainGridPageAdapter;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 引导页(首次使用app提示页面)<br>
 * 
 */
public class EnterHelpActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager mPager;
	/**
	 * Page views handed to the pager adapter; filled with the same views as myView.
	 */
	private List<View> mview = new ArrayList<View>(); // 方便回收
	private ImageView[] picture;
	/**
	 * Never filled; only its length bounds the recycling loop in onDestroy.
	 */
	private Drawable[] drawables;
	private LinearLayout layDots;
	private ImageView[] imgDots;
	/**
	 * Page views in page order; a non-empty list tells onDestroy the bitmaps were decoded.
	 */
	private List<View> myView = new ArrayList<View>(); // 方便回收

	/**
	 * Guide images in display order; their count sets the number of pages and dots, and the last
	 * one gets the button.
	 */
	private Integer[] id = {
			R.drawable.a_guies01, R.drawable.a_guies02, R.drawable.a_guies03,
			R.drawable.a_guies04};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_help_activity);
		mPager = (ViewPager) findViewById(R.id.viewPagerContent);
		layDots = (LinearLayout) findViewById(R.id.lead_layout_page_dots);
		initViewPager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// picture and drawables both have id.length entries, so the loop frees each decoded page
		// bitmap.
		if (myView.size() > 0) {
			for (int i = 0; i < drawables.length; i++) {
				BitmapDrawable bd = (BitmapDrawable) picture[i].getDrawable();
				bd.getBitmap().recycle();// 去除viewpager消耗大量内存
			}
		}
	}

	/**
	 * Inflates one page per image, decodes its bitmap and shows the button on the last page only
	 * (index 3 of 4). It then sets the adapter, the page listener and the dots.
	 */
	private void initViewPager() {
		mview.clear();
		picture = new ImageView[id.length];
		drawables = new Drawable[id.length];
		for (int i = 0; i < id.length; i++) {
			myView.add(getLayoutInflater().inflate(R.layout.lead_item, null));
			picture[i] = (ImageView) myView.get(i)
					.findViewById(R.id.lead_item_img);
			picture[i].setImageBitmap(readBitMap(id[i]));
			if (i == id.length - 1) {
				myView.get(i).findViewById(R.id.lead_btn_go).setVisibility(View.VISIBLE);
				myView.get(i).findViewById(R.id.lead_btn_go)
						.setOnClickListener(this);
			}
			mview.add(myView.get(i));
		}

		mPager.setAdapter(new MainGridPageAdapter(mview));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Moves the highlight to the new page's dot and keeps the dot row visible.
				setCurPageDot(index);
				layDots.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageScrolled(int index, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int index) {

			}
		});
		// Must follow setAdapter, because setCurPageDot reads the page count from the adapter.
		setPageDots(mview.size());
	}

	/** 设置底部小点 */
	private void setPageDots(int num) {
		// Clears old dots, then adds num equal-sized dots with 15 pixels of padding on each side.
		// It marks the first as current, matching the pager's starting page.
		layDots.removeAllViews();
		layDots.setGravity(Gravity.CENTER);

		imgDots = new ImageView[num];
		for (int i = 0; i < num; i++) {
			ImageView imgDot = new ImageView(this);
			imgDot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			imgDot.setPadding(15, 0, 15, 0);
			imgDots[i] = imgDot;
			layDots.addView(imgDots[i]);
		}
		setCurPageDot(0);// 默认第一个为当前页面
	}

	/**
	 * 设置当前页面底部小点<br>
	 * 需先调用setPageDots初始化小点
	 */
	private void setCurPageDot(int page) {
		// Colours exactly one dot white and the rest gray; imgDots needs at least as many entries
		// as the adapter has pages.
		int pagecount = mPager.getAdapter().getCount();
		for (int i = 0; i < pagecount; i++) {
			if (page == i) {
				imgDots[i].setImageResource(R.drawable.guides_white);
			} else {
				imgDots[i].setImageResource(R.drawable.guides_gray);
			}
		}
	}

	/** 读取本地图片 */
	private Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory for these
		// full-screen images.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// Lets the system drop the pixel data under memory pressure and decode it again from the
		// shared input when needed.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = getResources().openRawResource(resId);
		try {
			// Returns null if the resource cannot be decoded. The stream is closed either way, and
			// an error while closing is ignored.
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.lead_btn_go:
			// The login check picks the next screen, and the guide finishes so it is not left on
			// the back stack.
			if (LoginUtil.checkIsLogin(EnterHelpActivity.this)) {
				intent.setClass(EnterHelpActivity.this, IndexActivity.class);
			} else {
				intent.setClass(EnterHelpActivity.this,
						AccountActivity.class);
			}
			startActivity(intent);
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
			break;
		default:// 其他
			break;
		}

	}
}
