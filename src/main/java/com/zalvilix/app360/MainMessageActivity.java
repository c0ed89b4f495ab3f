/*
 * Shows the stored message list and offers two bulk actions on it. showMessageList opens a
 * progress dialog, reads the list on a new thread into mMessageList and posts
 * MSG_GET_MESSAGE_LIST. The handler then builds a fresh adapter, toggles the empty-state layout
 * and hides the dialog. The "..." text in the top bar toggles a popup with two entries: one
 * updates every loaded message and the other deletes all of them. Both entries reload the list
 * through showMessageList. mInstance holds the live activity between onCreate and onDestroy for
 * getInstance.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilix.app360.adapter.MessageListAdapter;
import com.zalvilix.app360.data.db.CustomMessage;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.widget.BounceListView;
import com.zalvilix.lib.widget.MyDialog;

import java.util.ArrayList;

/**
 * 我的消息
 * 
 */

public class MainMessageActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener,TopBar.OnTopbarRightTextViewListener,View.OnClickListener
{
	
	/**
	 * This is the only message the handler acts on, and it is sent once per showMessageList run.
	 */
	private final static int MSG_GET_MESSAGE_LIST = 100; //查询消息列表

	private static MainMessageActivity mInstance = null;
	private TopBar topbar;
	/**
	 * Filled by the loader thread, then read by the handler and by the popup actions; it is null
	 * until the first load finishes.
	 */
	private ArrayList<CustomMessage> mMessageList = null;
	private PopupWindow popWindow ;
	private LayoutInflater inflater;
	private View popView;
	
	/**
	 * Created on the main thread along with the other field initialisers, so handleMessage runs
	 * there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG_GET_MESSAGE_LIST:
				BounceListView listView = (BounceListView)findViewById(R.id.messageListView);
				
				// A new adapter is built on every load instead of updating the old one, so the
				// list always reflects the latest mMessageList.
				MessageListAdapter adatper = new MessageListAdapter(MainMessageActivity.this, mMessageList);				
				listView.setAdapter(adatper);
				
				// A null list and an empty list both count as no data and show no_data_layout.
				if(mMessageList!=null&&mMessageList.size()!=0){
					findViewById(R.id.no_data_layout).setVisibility(View.GONE);
				}else{
					findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
				}
				// Closes the dialog that was opened at the start of showMessageList.
				hideProgressDialog(false, false);
				break;
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_message_activity);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Published after setContentView and before init starts the first load.
		mInstance = this;
		
		init();
		initPopWindow();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cleared so that getInstance returns null once the screen is gone.
		mInstance = null;
	}
	
	/**
	 * Returns null before onCreate and after onDestroy, so callers must check the result.
	 */
	public static MainMessageActivity getInstance()
	{
		return mInstance;
	}
	
	/**
	 * Inflates the popup layout once and reuses the same PopupWindow for every tap; its two
	 * entries reach onClick, which tells them apart by view id.
	 */
	private void initPopWindow() {
		popView = inflater.inflate(R.layout.popview_my_message, null);
		 LinearLayout doctorIntroduceLayout = (LinearLayout) popView.findViewById(R.id.flag_yet);
		 LinearLayout doctorCloseServiceLayout = (LinearLayout) popView.findViewById(R.id.clear_all);

		
		doctorIntroduceLayout.setOnClickListener(this);
		doctorCloseServiceLayout.setOnClickListener(this);
		
		// The width is 200 pixels, not dp, and the height wraps the content.
		popWindow=new PopupWindow(popView, 
				200,LayoutParams.WRAP_CONTENT);
	    
		popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// With a background drawable set and outside touches allowed, a tap outside the popup can
		// dismiss it.
		popWindow.setOutsideTouchable(true);
	}
	
	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating: at density 2.0,
	 * 5dp gives 10.5 and becomes 10; at density 1.5 it gives 7.5 + 0.5 = 8.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 初始化View界面资源
	 */
	private void init()
	{
		topbar = (TopBar)findViewById(R.id.messageTopBar);
		
		topbar.setTopbarTitle(R.string.main_message_title);		
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setOnTopbarRightTextViewListener(this);
		
	    // This text view is the anchor that onTopbarRightTextViewSelected looks up to position the
	    // popup.
	    topbar.setRightTextView(
				"...");
		topbar.setLeftButton(R.drawable.back_selector);
		
		//加载消息数据
		showMessageList();
	}
	
	
	public void showMessageList()
	{
		// Shown before the thread starts and hidden only in the handler, so every call must end
		// with MSG_GET_MESSAGE_LIST being sent.
		showProgressDialog(false);
		
		new Thread(new Runnable()
		{
			public void run()
			{
				// Runs off the main thread; the result reaches the views only through the handler
				// message below.
				mMessageList = CustomMessage.getCustomMessageList(MainMessageActivity.this, 100);
				handler.sendEmptyMessage(MSG_GET_MESSAGE_LIST);
			}
		}).start();
	}
	
	
	@Override
	public void onTopbarLeftButtonSelected()
	{
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	/**
	 * 返回符
	 */
	@Override
	public void onBackPressed() 
	{
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		TextView tv_flag = (TextView)topbar.findViewById(R.id.topbarRightTV);
		
		// A second tap on the same text closes an open popup instead of showing it again.
		if(popWindow.isShowing()){
			popWindow.dismiss();
		}else{
			int []location = new int[2];
			tv_flag.getLocationOnScreen(location);
			// The popup's x is the text view's screen x. Its y is the text's top, plus 5dp in
			// pixels, plus the text's height: a top of 40 and a height of 48 at density 2 give y =
			// 40 + 10 + 48 = 98.
			popWindow.showAtLocation(tv_flag, Gravity.NO_GRAVITY,
					location[0], location[1]+dip2px(getApplicationContext(), 5.0f)+tv_flag.getHeight());
		}	

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		 case R.id.flag_yet:	
			 // Either entry closes the popup before acting.
			 popWindow.dismiss();
			 if(mMessageList!=null&&mMessageList.size()>0){
					findViewById(R.id.no_data_layout).setVisibility(View.GONE);
					// Each loaded message is updated by its id, one call per message, before the
					// list is reloaded.
					for(int i=0;i<mMessageList.size();i++){
						CustomMessage msg = mMessageList.get(i);
						CustomMessage.updateMessageIfRead(MainMessageActivity.this, msg.id, 10);
					}
					// Reloads so the list shows the updated state; this also rebuilds the adapter.
					showMessageList();
				}else{
						// With nothing loaded, only a toast and the empty view are shown, and
						// nothing is written.
						UIHelper.showToast(MainMessageActivity.this, R.string.no_data, Gravity.BOTTOM);
					findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
				}
			  break;
		 case R.id.clear_all:
			popWindow.dismiss();

			 if(mMessageList!=null&&mMessageList.size()>0){
				 findViewById(R.id.no_data_layout).setVisibility(View.GONE);
				 // Deletion waits for the positive button; the negative button runs no code and
				 // leaves the list as it is.
				 new MyDialog(MainMessageActivity.this)
					.setTitle(R.string.app_toast_title)
					.setMessage(R.string.message_delete_all_msg)
					.setIcon(R.drawable.dialog_title_icon)
					.setNegativeButton(R.string.cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					})
					.setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deletes all stored messages, then reloads, which shows the empty
							// layout when nothing is left.
							CustomMessage.deleteAllMessage(MainMessageActivity.this);
							showMessageList();
						}
					}).create(null).show();
			 }else{
					UIHelper.showToast(MainMessageActivity.this, R.string.no_data, Gravity.BOTTOM);
				findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
			 }

			 break;
		}
	}
}
