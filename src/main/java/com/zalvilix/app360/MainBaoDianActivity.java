/*
 * Shows one of three BaodianView pages (food, sport, encyclopedia) in a pager that cannot be
 * swiped. The "item" intent extra chooses both the starting page and the title. The menu bar and
 * the pager keep each other's selection in step, though the bar is hidden.
 */
package com.zalvilix.app360;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalvilix.app360.adapter.BaodianPageAdapter;
import com.zalvilix.app360.ui.view.BaodianView;
import com.zalvilix.app360.widget.MyViewPager;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.widget.MenuBarView;

import java.util.ArrayList;

public class MainBaoDianActivity extends BaseActivity implements MenuBarView.OnMenuBarListener, TopBar.OnTopbarLeftButtonListener {

	public static final String TAG = "MainBaoDianActivity";
	private MenuBarView baodianMenuBar;
	private MyViewPager contentViewPager;

	// 当前 显示内容
	private int item = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The static flag is set on BaseFragmentActivity as a class, so it stays false for its
		// other instances as well.
		mNeedSwipeBack = false;
		BaseFragmentActivity.mNeedSwipeBack = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_baodian_activity);

		// Defaults to 0 when the extra is absent; any value other than 0 or 1 gets the
		// encyclopedia title.
		item = getIntent().getIntExtra("item", 0);
		
		init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent's "item" is not read, so a reused instance keeps its current page.
		LogUtilBase.LogD(TAG, "onNewIntent");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		TopBar topbar = (TopBar) findViewById(R.id.baiKeTopBar);
		if (item == 0) {
			topbar.setTopbarTitle(R.string.health_food_title);
		} else if (item == 1) {
			topbar.setTopbarTitle(R.string.health_sport_title);
		} else {
			topbar.setTopbarTitle(R.string.health_baike_title);
		}
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);

		contentViewPager = (MyViewPager) findViewById(R.id.baodian_viewpager);
		// Users cannot swipe between pages; they change only through setCurrentItem.
		contentViewPager.setScrollble(false);

		BaodianView baodianViewFood = new BaodianView(this);
		BaodianView baodianViewSport = new BaodianView(this);
		BaodianView baodianViewBaike = new BaodianView(this);

		baodianMenuBar = (MenuBarView) findViewById(R.id.index_baodian_menubar);
		baodianMenuBar.setOnMenuBarListener(this);
		
		// The index is kept in step even though the bar is hidden on the next line.
		baodianMenuBar.setSelectedIndex(item);
		baodianMenuBar.setVisibility(View.GONE);
		
		// The order must match the item values: 0 food, 1 sport, 2 encyclopedia.
		ArrayList<View> views = new ArrayList<View>();
		views.add(baodianViewFood);
		views.add(baodianViewSport);
		views.add(baodianViewBaike);
		contentViewPager.setAdapter(new BaodianPageAdapter(views, this));
		// Registered before setCurrentItem, so a change to the starting page also updates the menu
		// bar.
		contentViewPager.setOnPageChangeListener(new MyPageChangeListener());
		contentViewPager.setCurrentItem(item);
	}

	@Override
	public void onMenuBarItemSelected(int menuIndex) {
		contentViewPager.setCurrentItem(menuIndex);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pageIndex) {
			// Keeps the hidden menu bar pointing at the shown page.
			baodianMenuBar.setSelectedIndex(pageIndex);
		}
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
