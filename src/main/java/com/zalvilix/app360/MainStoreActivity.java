/*
 * Store list screen with pull-down refresh and pull-up paging. requestStore sends either a
 * first-page or a next-page request through WebApi.getStoreList, tagged with REQUEST_STORE_LIST or
 * REQUEST_STORE_LIST_MORE. The AsyncRequest callbacks match that tag and post a result message to
 * handler, which updates the list, the no-data image and the refresh header or footer. storeList
 * and page are shared state: a refresh replaces the list and resets page to 1, while each
 * successful next-page response appends to storeList and advances page. instance is set while the
 * activity lives, so getInstance can reach it.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalvilix.app360.adapter.StoreAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.Store;
import com.zalvilix.app360.utils.Utils;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.Reachability;
import com.zalvilix.lib.widget.CustomTopBar;
import com.zalvilix.lib.widget.MyDialog;
import com.zalvilix.lib.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;

/**
 * 优诺商店
 *
 */
public class MainStoreActivity extends BaseActivity implements AsyncRequest, CustomTopBar.OnTopbarLeftButtonListener,CustomTopBar.OnTopbarRightButtonListener, 
PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener
{
	
	/**
	 * Set in onCreate and cleared in onDestroy; it is null at all other times.
	 */
	private static MainStoreActivity instance = null;
	
	private PullToRefreshView mPullToRefreshView; //下拉刷新
	private ListView mStoreListView;
	
	private Button callPhoneBtn;                //拨打电话按钮
	private ImageButton notDataImg;             //空页面
	
	/**
	 * The callbacks compare this tag with equals to tell a refresh result from a next-page result.
	 */
	private String REQUEST_STORE_LIST = "request_store";  //获取商店信息请求标识
	
	private final  String REQUEST_STORE_LIST_MORE = "request_store_more";
	
	/**
	 * Success and failure codes are kept separate for the first page and the next page, so each
	 * one finishes the right refresh view.
	 */
	private final int  MSG_COMMENT_LIST_SUCCESS = 11;
	private final int MSG_COMMENT_LIST_MORE_SUCCESS = 12;
	
	private final int MSG_COMMENT_LIST_FAIL = 13;
	private final int MSG_COMMENT_LIST_MORE_FAIL = 14;
	
	private StoreAdapter storeAdapter = null;
	private ArrayList<Store>  storeList = null;
	
	/**
	 * The last page loaded so far; next-page requests ask for page + 1.
	 */
	private int page = 1;
	
	
	
	
	public static MainStoreActivity getInstance(){
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_store_activity);
		instance = this;
		init();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		instance = null;
	}

	
	private void init()
	{
		CustomTopBar topbar = (CustomTopBar)findViewById(R.id.storeTopBar);
		topbar.setTopbarBackground(R.drawable.topbar_bk);
		topbar.setTopbarTitle(R.string.main_store_title);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarRightButtonListener(this);
		
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.commodity_pull_refresh_view);
		mStoreListView  = (ListView)findViewById(R.id.commodity_listView);
		//绑定监听
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		callPhoneBtn = (Button)findViewById(R.id.callPhoneBtn);
		callPhoneBtn.setOnClickListener(new MyViewOnClickListener());
		
		notDataImg = (ImageButton)findViewById(R.id.store_notdata);
		notDataImg.setOnClickListener(new MyViewOnClickListener());

		
		// The first load takes the same path as a pull-down refresh.
		requestStore(false);
		
		
	}
	
	
	private void requestStore(boolean isMore){
		 // The network check blocks only refreshes, and next-page requests are sent without it.
		 // The header is ended here so the pull-down indicator does not stay open.
		 if(!Reachability.checkNetwork(this)&&!isMore){
			 UIHelper.showToast(this, R.string.check_network_msg, Gravity.BOTTOM);
			 mPullToRefreshView.onHeaderRefreshComplete();
		  }else{
		  	String request = null;
		  	int tempPage = 1;
		  	if(isMore){
		  		request = REQUEST_STORE_LIST_MORE;
		  		// For example, after pages 1 and 2 are loaded, page is 2 and this asks for 3; page
		  		// itself moves only when the response arrives.
		  		tempPage = page+1;
		  	}else{
		  		request = REQUEST_STORE_LIST;
		  		tempPage =1;
		  		// A refresh starts again from page 1 and shows a progress dialog, which the
		  		// handler hides on both success and failure.
		  		page = 1;
		  		showProgressDialog(false);
		  	}
		  	WebApi.getStoreList(this,request, tempPage);
		  }
	}
	
	
	
	
	@Override
	public void RequestComplete(Object object, Object data)
	{
		// Results with any other tag are ignored.
		if(object.equals(REQUEST_STORE_LIST))
		{
			// The first page is passed on unchanged; storeList is replaced in the handler, not
			// here.
			Message msg = new Message();
			msg.obj = data;
			msg.what = MSG_COMMENT_LIST_SUCCESS;
			handler.sendMessage(msg);
			
		}else if(object.equals(REQUEST_STORE_LIST_MORE)){
			
			 // Unchecked cast; the data for this tag is taken to be a store list or null.
			 ArrayList<Store>  storeMoreList = (ArrayList<Store>)data;
			  
			  if(storeMoreList!=null&&storeMoreList.size()>0){
				  // Creates the list if a next page arrives before any first page was stored.
				  if(storeList==null){
					  storeList = new ArrayList<Store>();
				  }
				  for(int i=0;i< storeMoreList.size();i++){
					  Store store = storeMoreList.get(i);
					  storeList.add(store);  
				  }
			  }
			  // Advanced on every successful next-page response, whether or not it held items.
			  page = page+1;
			  Message msg = new Message();
			  msg.what = MSG_COMMENT_LIST_MORE_SUCCESS;
			  // Only the new items are sent; the handler uses them to choose between a redraw and
			  // a no-more-data toast.
			  msg.obj = storeMoreList;
			  handler.sendMessage(msg);
			  
		  }
	}
	
	
	@Override
	public  void RequestError(Object object, int errorId, String errorMessage)
	{
		if(object.equals(REQUEST_STORE_LIST))
		{
			Message msg = new Message();
			msg.obj = null;
			msg.what = MSG_COMMENT_LIST_FAIL;
			
			handler.sendMessage(msg);
			
		}else if(object.equals(REQUEST_STORE_LIST_MORE)){
			
			Message msg = new Message();
			msg.obj = null;
			msg.what = MSG_COMMENT_LIST_MORE_FAIL;
			handler.sendMessage(msg);
		  
		}
		
	}
	
	
	/**
	 * Created on the main thread, so every branch here can change views.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
	{
		public void  handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MSG_COMMENT_LIST_SUCCESS:
					 // Replaces the whole list, so a refresh drops any pages appended before it.
					 storeList = (ArrayList<Store>)msg.obj;
					// A null list and an empty list both show the no-data image, which is itself
					// clickable to retry.
					if(storeList!=null&&storeList.size()>0){
						storeAdapter = new StoreAdapter(MainStoreActivity.this, storeList);//设置适配器
						mStoreListView.setAdapter(storeAdapter);
						mPullToRefreshView.setVisibility(View.VISIBLE);
						callPhoneBtn.setVisibility(View.GONE);
						notDataImg.setVisibility(View.GONE);

					}else{
						mPullToRefreshView.setVisibility(View.GONE);
						callPhoneBtn.setVisibility(View.GONE);
						notDataImg.setVisibility(View.VISIBLE);

					}
					 // Ends the header refresh with a label holding the current local time.
					 mPullToRefreshView.onHeaderRefreshComplete("更新于:"+new Date().toLocaleString());
					 hideProgressDialog(false, false);
								
					break;
				case MSG_COMMENT_LIST_MORE_SUCCESS:
					ArrayList<Store> storeMoreList = (ArrayList<Store>)msg.obj;
					if(storeMoreList!=null&&storeMoreList.size()>0){
						// If no adapter exists yet, one is built, for example when the first page
						// came back empty. Otherwise the existing adapter, built over storeList,
						// is told that its data changed.
						if(storeAdapter==null){
							storeAdapter = new StoreAdapter(MainStoreActivity.this, storeList);
							mStoreListView.setAdapter(storeAdapter);
						}else{
							storeAdapter.notifyDataSetChanged();
						}
					}else{
						// An empty next page shows only a toast and changes nothing in the list.
						UIHelper.showToast(MainStoreActivity.this, R.string.no_more_data, Gravity.BOTTOM);
						
					}
									
					mPullToRefreshView.onFooterRefreshComplete();
					break;
					
				case MSG_COMMENT_LIST_FAIL:
					// A failed refresh hides the list and shows the no-data image; callPhoneBtn
					// stays hidden in every branch of this handler.
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.setVisibility(View.GONE);
					callPhoneBtn.setVisibility(View.GONE);
					notDataImg.setVisibility(View.VISIBLE);
					
					hideProgressDialog(false, false);
					break;
					
				case MSG_COMMENT_LIST_MORE_FAIL:
					// A failed next page keeps the current list, ends the footer and shows the
					// network toast.
					mPullToRefreshView.onFooterRefreshComplete();
					UIHelper.showToast(MainStoreActivity.this, R.string.check_network_msg, Gravity.BOTTOM);
					break;
			}
		}
	};
	
	
	
	/**
	 * 返回符
	 */
	@Override
	public void onBackPressed() 
	{
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void onTopbarLeftButtonSelected()
	{
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	
	//上拉加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		requestStore(true);
	}
	
	//下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		requestStore(false);
	}
	
	
	
	//layout的单击事件类
	class MyViewOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int rid = v.getId();
			
			switch(rid)
			{
				case R.id.callPhoneBtn:

					// The phone number string is inserted into the format string to build the
					// confirmation text.
					String format = MainStoreActivity.this.getResources().getString(R.string.call_phone_msg);
					String value = MainStoreActivity.this.getResources().getString(R.string.about_telephone_number);
					String 	msg = String.format(format, value);
					
					new MyDialog(MainStoreActivity.this)
				    	.setTitle(R.string.dialog_toast_title)
						.setMessage(msg)
						.setIcon(R.drawable.dialog_title_icon)
						.setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
							public void onClick(View arg0) {
								// The number is read again from resources on confirmation and
								// handed to Utils.callYNTelephone.
								String number = MainStoreActivity.this.getResources().getString(R.string.about_telephone_number);
								Utils.callYNTelephone(MainStoreActivity.this, number);
							}
						})
						.setNegativeButton(R.string.cancel, new View.OnClickListener(){
							public void onClick(View v) {}
						}).create(null).show();
					
					break;
					
				case R.id.store_notdata:
					   // 空页面
					    requestStore(false);
					    break;
			}
		}
	}


	@Override
	public void onTopbarRightButtonSelected() {
		// Opens RecieverAddressActivity with no custom transition, unlike the paths that leave
		// this screen.
		Intent intent = new Intent(MainStoreActivity.this, RecieverAddressActivity.class);
		startActivity(intent);
	}
			
}
