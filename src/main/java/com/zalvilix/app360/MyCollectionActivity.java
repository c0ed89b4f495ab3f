/*
 * Shows a screen listing collected items and asks the server for the collection when it opens.
 * onCreate sets up the top bar, starts the request, then binds a ListView to a CommonObjectAdapter
 * over listData, whose rows come from the callback's getItemView. A completed request with the
 * GET_COLLECTION_DATA tag is passed as a Message to handler. The back key and the top bar back
 * button both close the screen with the same slide animation.
 */
package com.zalvilix.app360;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.adapter.CommonObjectAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.core.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener,AsyncRequest,HttpRequest.OnRequestComplete {
	private static final String GET_COLLECTION_DATA="get_collection_data";//获取收藏信息
	private ListView listView;
	private static final int GET_DATA_SUCCESS=101;//获取数据成功
	/**
	 * List handed to the adapter in addListData; the list view shows what this list holds.
	 */
	private List<Object> listData=new ArrayList<Object>();
	private CommonObjectAdapter commonAdapter;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		init();
		initAPI();
		addListData();
	}
	private void init(){
		TopBar mTopBar = (TopBar) findViewById(R.id.myCollectionTopBar);
		mTopBar.setTopbarTitle("我的收藏");
		mTopBar.setLeftButton(R.drawable.back_selector);
		mTopBar.setOnTopbarLeftButtonListener(this);
	}
	/**
	 * 添加数据到listview
	 */
	private void addListData() {
		listView = (ListView) findViewById(R.id.listview_collection);
		commonAdapter = new CommonObjectAdapter(listData);
		commonAdapter.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {
			
			@Override
			public View getItemView(List<Object> data, int position, View convertView,
					ViewGroup parent) {
				ViewHolder mViewHolder;
				// Rows are recycled: a new view is inflated and its child views are stored in a
				// ViewHolder tag only when convertView is null; otherwise the stored holder is
				// read back.
				if(convertView==null){
					convertView=LayoutInflater.from(MyCollectionActivity.this).inflate(R.layout.item_my_collection,null);
					mViewHolder=new ViewHolder();
					mViewHolder.mImageView=(ImageView)convertView.findViewById(R.id.item_my_collection_pic);
					mViewHolder.tittleTV=(TextView)convertView.findViewById(R.id.item_listview_collection_tittle);
					mViewHolder.contentTV=(TextView)convertView.findViewById(R.id.item_listview_collection_content);
					mViewHolder.sourceTV=(TextView)convertView.findViewById(R.id.item_listview_collection_source);
					convertView.setTag(mViewHolder);
				}else{
					mViewHolder=(ViewHolder)convertView.getTag();
				}
				
				return convertView;
			}
			
			/**
			 * 条目布局
			 *
			 */
			class ViewHolder{
				ImageView mImageView;//图片
				TextView tittleTV;//资讯标题
				TextView contentTV;//内容
				TextView sourceTV;//来源
			}
		});
		
		
		listView.setAdapter(commonAdapter);
		
	}
	
	/**
	 * 请求
	 */
	private void initAPI(){
		// Sends an empty string with the GET_COLLECTION_DATA tag; the answer comes back through
		// RequestComplete.
		WebApi.getAppRegisterCode("", this, GET_COLLECTION_DATA);
	}
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Closes with the same animation pair as the top bar back button.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	@Override
	public void RequestComplete(Object object, Object data) {
		// Only answers with this tag are forwarded. The data rides in msg.obj so that handler can
		// process it on the thread it was built on.
		if(object.equals(GET_COLLECTION_DATA)){
			Message msg=new Message();
			msg.what=GET_DATA_SUCCESS;
			msg.obj=data;
			handler.sendMessage(msg);
		}
	}
	
	
	@Override
	public void RequestError(Object object, int error, String errorMessage) {
	}
	@Override
	public void onError(Exception e) {
	}
	@Override
	public void onComplete(int httpCode, Map<String, List<String>> headers, byte[] data) {
		
	}
	
	public Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				
				break;

			default:
				break;
			}
			
		};
	};
}
