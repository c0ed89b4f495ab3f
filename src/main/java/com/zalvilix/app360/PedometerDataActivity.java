/*
 * Shows pedometer data as a single PedometerDateView page inside a ViewPager under a TopBar. A
 * menu-bar selection moves the pager to that index, and the current pager index is read back as
 * the selected menu index. Back and the top-bar left button both finish with the same push
 * animations.
 */
package com.zalvilix.app360;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalvilix.app360.adapter.MainPageAdapter;
import com.zalvilix.app360.ui.view.PedometerDateView;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.widget.MenuBarView;

import java.util.ArrayList;

/**
 * 计步数据页面
 * 
 */
public class PedometerDataActivity extends BaseActivity implements MenuBarView.OnMenuBarListener, TopBar.OnTopbarLeftButtonListener {

	private ViewPager contentViewPager = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvilix.lib.application.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedometer_data);
		init();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.zalvilix.lib.application.BaseActivity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		TopBar topbar = (TopBar) findViewById(R.id.pedometerDataTopBar);
		topbar.setTopbarTitle(R.string.pedometer_data_title);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);

		contentViewPager = (ViewPager) findViewById(R.id.pedometerDataViewPager);
		ArrayList<View> views = new ArrayList<View>();
		// The only page, so index 0 is the only valid pager position.
		views.add(new PedometerDateView(this));
		contentViewPager.setAdapter(new MainPageAdapter(views));
		contentViewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * The pager's current page doubles as the selected menu index.
	 */
	public int getMenuIndexSelected() {
		return contentViewPager.getCurrentItem();
	}

	@Override
	public void onMenuBarItemSelected(int menuIndex) {
		// Skips setCurrentItem when the pager already shows the chosen index.
		if (menuIndex != getMenuIndexSelected()) {
			contentViewPager.setCurrentItem(menuIndex);
		}
	}

	/**
	 * Every callback is empty, so page changes trigger no action.
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// This method will be invoked when the current page is scrolled.

		}

		@Override
		public void onPageSelected(int arg0) {
		}

	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
