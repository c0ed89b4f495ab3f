/*
 * Hosts two data pages in a ViewPager under two tab buttons and a share button. Page 0 is a
 * MenuBloodDataView and page 1 is a MenuBloodPressureDataView. The tab buttons move the pager;
 * onPageSelected then restyles the buttons, records the current type, and calls initData(true) on
 * the page just selected, so data loads when a page is picked. The share button calls the share
 * method of whichever page is current.
 */
package com.zalvilix.app360.ui.view;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalvilix.app360.MainActivity;
import com.zalvilix.app360.adapter.MainPageAdapter;
import com.zalvilix.app360_2.R;

import java.util.ArrayList;

/**
 * 我的数据界面
 * 
 */
@SuppressLint("ViewConstructor")
public class MenuDataView extends LinearLayout {

	/**
	 * These values are the pager indices, fixed by the order the views are added to viewList in
	 * initView.
	 */
	private static final int MENU_BLOOD_DATA_VIEW = 0; // 血糖状态
	private static final int MENU_BLOOD_PRESSURE_DATA_VIEW = 1; // 血压状态

	/**
	 * Static, so every instance shares it; only the two set*Resource methods write it.
	 */
	private static int mMenuCurrentType = MENU_BLOOD_DATA_VIEW;
	
	private MainActivity mActivity;
	private Button mBloodDataBtn, mBloodPressureDataBtn;
	public ViewPager mViewPager; // 滑动图层
	public MenuBloodDataView mBloodDataView;  //血糖数据界面
	public MenuBloodPressureDataView mBloodPressureDataView; //血压数据界面

	public MenuDataView(MainActivity context) {
		super(context);
		mActivity = context;
		LayoutInflater.from(context).inflate(R.layout.menu_data_view, this,
				true);

		initView();
	}

	public MenuDataView(MainActivity context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = context;
		LayoutInflater.from(context).inflate(R.layout.menu_data_view, this,
				true);

		initView();
	}

	private void initView() {

		mViewPager = (ViewPager) findViewById(R.id.menuDataViewPagerContent);
		// Both child views are built with the same activity; adding them in this order makes them
		// pages 0 and 1.
		mBloodDataView = new MenuBloodDataView(mActivity);
		mBloodPressureDataView = new MenuBloodPressureDataView(mActivity);
		ArrayList<View> viewList = new ArrayList<View>();
		viewList.add(mBloodDataView);
		viewList.add(mBloodPressureDataView);
		mViewPager.setAdapter(new MainPageAdapter(viewList));
		// Page changes from swipes and from the tab buttons both go through this listener, which
		// starts the data load.
		mViewPager.setOnPageChangeListener(myOnPageChangeListener);

		mBloodDataBtn = (Button) findViewById(R.id.bloodDataButton);
		mBloodPressureDataBtn = (Button) findViewById(R.id.bloodPressureDataButton);

		ImageButton dataShareImgBtn = (ImageButton) findViewById(R.id.dataShareButton);

		mBloodDataBtn.setOnClickListener(myOnClickListener);
		mBloodPressureDataBtn.setOnClickListener(myOnClickListener);

		dataShareImgBtn.setOnClickListener(myOnClickListener);
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bloodDataButton:
				// The guard skips a no-op move; a real move fires onPageSelected, which reloads
				// that page.
				if (mViewPager.getCurrentItem() != MENU_BLOOD_DATA_VIEW) {
					mViewPager.setCurrentItem(MENU_BLOOD_DATA_VIEW);
				}
				break;
			case R.id.bloodPressureDataButton:
				if (mViewPager.getCurrentItem() != MENU_BLOOD_PRESSURE_DATA_VIEW) {
					mViewPager.setCurrentItem(MENU_BLOOD_PRESSURE_DATA_VIEW);
				}
				break;
			case R.id.dataShareButton:
				// Share acts on the page now showing, whichever way it was reached.
				int index = mViewPager.getCurrentItem();
				if (index == MENU_BLOOD_DATA_VIEW) {
					mBloodDataView.bloodShare();
				} else if (index == MENU_BLOOD_PRESSURE_DATA_VIEW) {
					mBloodPressureDataView.bloodPressureShare();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * ViewPager 页面切换事件
	 * 
	 */
	private ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if (position == MENU_BLOOD_DATA_VIEW) {
				setBloodResource();

				mBloodDataView.initData(true);
			} else if (position == MENU_BLOOD_PRESSURE_DATA_VIEW) {
				setBloodPressureResource();

				mBloodPressureDataView.initData(true);
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	};

	/**
	 * 血压数据界面
	 */
	private void setBloodPressureResource() {
		mBloodDataBtn.setBackgroundResource(R.drawable.blood_left_default);

		mBloodPressureDataBtn
				.setBackgroundResource(R.drawable.blood_pressure_data_btn_selector);
		// Of the two backgrounds set on this button, the second is the one that remains.
		mBloodPressureDataBtn
				.setBackgroundResource(R.drawable.blood_pressure_right_select);
		mMenuCurrentType = MENU_BLOOD_PRESSURE_DATA_VIEW;

	}
	/**
	 * 血糖数据界面
	 */
	private void setBloodResource() {
		mBloodDataBtn.setBackgroundResource(R.drawable.blood_data_btn_selector);
		// As with the pressure button, the later background replaces the selector set just before.
		mBloodDataBtn.setBackgroundResource(R.drawable.blood_left_select);
		mBloodPressureDataBtn.setBackgroundResource(R.drawable.blood_pressure_right_default);
		mMenuCurrentType = MENU_BLOOD_DATA_VIEW;

	}
}
