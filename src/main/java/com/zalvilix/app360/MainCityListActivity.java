/*
 * Shows a scrollable list of cities beside a letter strip. Touching a letter jumps the list to
 * that letter's first row and flashes the letter in a floating overlay. The overlay TextView is
 * added straight to the WindowManager in initOverlay and removed in onDestroy, so those two calls
 * must stay paired. LetterViewListener looks up positions in the adapter's letter index, shows the
 * overlay and posts OverlayThread on the shared handler, which hides it 1500 ms after the last
 * letter change.
 */
package com.zalvilix.app360;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvilix.app360.adapter.CityListAdapter;
import com.zalvilix.app360.data.db.CityModel;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.widget.BounceListView;
import com.zalvilix.lib.widget.CustomTopBar;
import com.zalvilix.lib.widget.LetterView;

import java.util.HashMap;

public class MainCityListActivity extends BaseActivity implements CustomTopBar.OnTopbarLeftButtonListener
{
	private TextView overlay = null;// 对话框首字母textview
	private Handler handler = null;
	private BounceListView cityListView = null;  //城市列表
	private CityListAdapter cityListAdapter = null;
	/**
	 * One reusable hide task; keeping a single instance lets removeCallbacks cancel the pending
	 * hide before a new one is posted.
	 */
	private OverlayThread overlayThread = null;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) 
	{  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.main_city_list_activity);
	    
	    init();
	}  
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    
	    WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    // The overlay was added to the window manager directly, not to the content view, so it is
	    // not removed with the layout and has to be removed here.
	    windowManager.removeView(overlay);
	}
	
	private void init()
	{
        CustomTopBar cityTopbar = (CustomTopBar)findViewById(R.id.cityListTopBar);
        cityTopbar.setTopbarBackground(R.drawable.topbar_bk);
        cityTopbar.setTopbarTitle(R.string.main_citylist_title);
        cityTopbar.setOnTopbarLeftButtonListener(this);
        cityTopbar.setLeftButton(R.drawable.back_selector);
	    
	    cityListView = (BounceListView)findViewById(R.id.cityListView);
	    
	    LetterView letterListView = (LetterView)findViewById(R.id.cityLetterView);
	    letterListView.setOnTouchingLetterChangedListener(new LetterViewListener());
	    
	    handler = new Handler();
	    overlayThread = new OverlayThread();
	    
	    initOverlay();
	    
	    cityListAdapter = new CityListAdapter(this, CityModel.getCitys());
	    cityListView.setAdapter(cityListAdapter);
	}
	
	private void initOverlay()
	{
	    overlay = (TextView)LayoutInflater.from(this).inflate(R.layout.city_overlay, null);
	    overlay.setVisibility(View.INVISIBLE);
	    // A wrap-content window that never takes focus or touches, so taps and drags reach the
	    // list and letter strip beneath it; the overlay starts invisible until a letter is
	    // touched.
	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
	            WindowManager.LayoutParams.WRAP_CONTENT,
	            WindowManager.LayoutParams.WRAP_CONTENT,
	            WindowManager.LayoutParams.TYPE_APPLICATION,
	            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
	            PixelFormat.TRANSLUCENT);
	    WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    windowManager.addView(overlay, lp);
	}

	@Override
	public void onTopbarLeftButtonSelected() 
	{
	    finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	
	@Override
	public void onBackPressed()
	{
	    finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	private class LetterViewListener implements LetterView.OnTouchingLetterChangedListener
	{ 
	    @Override 
	    public void onTouchingLetterChanged(String s) 
	    { 
	        HashMap<String, Integer> alphaIndexer = cityListAdapter.getAlphaIndexer();
	        String[] sections = cityListAdapter.getSections();
	        
	        // Letters with no entry in the index do nothing, so touching a letter that no city
	        // starts with leaves the list and overlay unchanged.
	        if(alphaIndexer != null && alphaIndexer.get(s) != null)
	        { 
	            int position = alphaIndexer.get(s);
	            cityListView.setSelection(position); 
	            overlay.setText(sections[position]); 
	            overlay.setVisibility(View.VISIBLE); 
	            // Cancelling the pending hide first restarts the countdown on every letter change,
	            // so while the finger slides from A to B to C the overlay stays up until 1500 ms
	            // after C.
	            handler.removeCallbacks(overlayThread); 
	            handler.postDelayed(overlayThread, 1500); 
	        }
	    } 
	}
	
	private class OverlayThread implements Runnable
	{  
	    @Override
	    public void run()
	    { 
	        overlay.setVisibility(View.GONE);
	    } 
	}
}
