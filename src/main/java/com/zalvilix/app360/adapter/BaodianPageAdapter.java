/*
 * Pager adapter over a fixed list of prebuilt page views, each added to and removed from the
 * ViewPager as the same instance. The first time page 0, 1 or 2 becomes the primary page,
 * setPrimaryItem sets that BaodianView's pageType and starts its first load, so each of those
 * pages fetches data once per adapter.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalvilix.app360.MainBaoDianActivity;
import com.zalvilix.app360.ui.view.BaodianView;

import java.util.ArrayList;

public class BaodianPageAdapter extends PagerAdapter {

	private ArrayList<View> pageViews=null;//存放页面对象
	private Context context=null;
   //第几页
	private final int FOODPAGE=0;
	private final int SPORTPAGE=1;
	private final int BAIKEPAGE=2;
	//view display type
	private final String FOODTYPE="dietaryguidelines";
	private final String SPORTTYPE="lifesport";
	private final String BAIKETYPE="encyclopedia";
	//判断页面是否是第一次加载,是第一次加载才加载数据
	private boolean isFoodFirstLoad=true;
	private boolean isSportFirstLoad=true;
	private boolean isBaikeFirstLoad=true;
	
	public BaodianPageAdapter(ArrayList<View> pageViews2, Context context) {
		pageViews=pageViews2;
		this.context=context;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return arg0==arg1;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	
	/**
	 * Removes the view but keeps it in pageViews, so instantiateItem later re-adds the same
	 * instance.
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(pageViews.get(arg1));
	}
	
	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager)arg0).addView(pageViews.get(arg1));
		return pageViews.get(arg1);
	}
	
	@Override
	public void setPrimaryItem(View container, int position, Object object) {
	    
	    // This cast runs for every position, so each page in the list must be a BaodianView; the
	    // context must be a MainBaoDianActivity for the calls below.
	    BaodianView baodianView =(BaodianView) pageViews.get(position);
	    
	    if(position==FOODPAGE && isFoodFirstLoad)
        {
	        baodianView.pageType = FOODTYPE;
	        baodianView.refershOrMore(true, false);
	        ((MainBaoDianActivity)context) .showProgressDialog(false);
	       
	        // Cleared after the first load, so later swipes back to this page skip reloading.
	        isFoodFirstLoad=false;
        }
        else if(position==SPORTPAGE && isSportFirstLoad)
        {
        	baodianView.pageType = SPORTTYPE;
        	baodianView.refershOrMore(true, false);
        	((MainBaoDianActivity)context) .showProgressDialog(false);
        	 
        	isSportFirstLoad=false;
        }
        else if(position==BAIKEPAGE && isBaikeFirstLoad)
        {
        	baodianView.pageType = BAIKETYPE;
        	baodianView.refershOrMore(true, false);
        	((MainBaoDianActivity)context) .showProgressDialog(false);
        	 
        	isBaikeFirstLoad=false;
        }
	}

	
}
