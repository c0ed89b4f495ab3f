/*
 * Lists the signed-in user's vouchers and lets the user mark rows for deletion in an edit mode.
 * onCreate builds the views and sends one coupon-list request, and RequestComplete or RequestError
 * passes the outcome to mHandler. On success, mHandler installs a CommonObjectAdapter whose rows
 * MyAdapter binds. The top bar's right text flips mFlag between normal and edit mode. The
 * select-all box and each row's dot edit the shared mSelectedSet and mCount, and every rebind in
 * edit mode redraws the dots and the delete label from that set.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.adapter.CommonObjectAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyIntegration;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 
 * 类描述：我的代金券
 */
public class MyIntegrationActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, AsyncRequest, TopBar.OnTopbarRightTextViewListener {
	private TopBar mTopBar;
	private LinearLayout mIntegrationLayout;
	private CheckBox mCheckBoxSelect;
	private TextView mDeleteTV;
	private ListView mListView;
	/**
	 * Number shown in the delete label. Each row bound in edit mode sets it to the number of
	 * selected coupons, and each dot tap moves it by one.
	 */
	private int mCount;
	/**
	 * Holds the rows being displayed. The success message replaces it with the response list, and
	 * both the adapter's binding and the select-all loop index into it by position.
	 */
	private ArrayList<Object> mList = new ArrayList<Object>();
	/**
	 * Tag sent with the request and compared in both callbacks, so responses carrying any other
	 * tag are ignored.
	 */
	private static final String GET_MY_INTEGRATION = "get_my_integration";
	private static final int MSG_INTERGRATION_SUCCESS = 100;
	private static final int MSG_INTERGRATION_FAIL = 101;
	private static final int MSG_CHECK_NETWORK = 102;
	/**
	 * Normal mode: the row dots and the bottom select/delete panel are hidden.
	 */
	private static final int FLAG_INTEGRATION_SELECT = 1;
	/**
	 * Edit mode: the dots and the panel are shown, and the right text reads 完成.
	 */
	private static final int FLAG_INTEGRATION_FINISH = 2;
	private int mFlag = FLAG_INTEGRATION_SELECT;
	private CommonObjectAdapter commonObjectAdapter;
	/**
	 * Set to true only by select-all. The unchecked branch of the box listener reads it to decide
	 * whether to clear the whole selection.
	 */
	private boolean allSelected = false;
	private boolean singleSelected = false;
	/**
	 * Selected list positions. A HashSet keeps each position once, so its size is the number of
	 * selected rows.
	 */
	private HashSet<Integer> mSelectedSet = new HashSet<Integer>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_integration);
		init();
		
		//调用获取代金券的接口
		initAPI();
	}
	/**
	 * 调用获取代金券的接口
	 * 
	 */
	private void initAPI() {
		// The dialog opened here is closed in RequestComplete or RequestError, whichever fires for
		// this tag.
		showProgressDialog(false);
		// Integer.parseInt throws NumberFormatException on a uid that is not a decimal integer,
		// and it does so before any request is sent.
		WebApi.getCouponList(Integer.parseInt(com.zalvilix.app360.utils.LoginUtil.getLoginUid(this)), this, GET_MY_INTEGRATION);
	}
	private void init(){
		mTopBar = (TopBar)findViewById(R.id.myIntegrationTopBar);
		mTopBar.setTopbarTitle("我的代金券");
		mTopBar.setLeftButton(R.drawable.back_selector);
		mTopBar.setOnTopbarLeftButtonListener(this);
		mTopBar.setOnTopbarRightTextViewListener(this);
		mIntegrationLayout = (LinearLayout)findViewById(R.id.layout_integration_select);
		// mFlag still holds its initial normal-mode value here, so the panel starts hidden.
		if(mFlag == FLAG_INTEGRATION_SELECT){
			mIntegrationLayout.setVisibility(View.GONE);
		}
		mCheckBoxSelect = (CheckBox)findViewById(R.id.checkbox_integration);
		mCheckBoxSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Select-all adds every index from 0 to size-1 and rebinds, so each dot and the
				// label show the selection. If the list has not loaded yet, only the flags change
				// and the set stays empty.
				if(isChecked){
					allSelected = true;
					singleSelected = true;
					if(commonObjectAdapter != null){
						for(int i = 0; i < mList.size(); i++){
							mSelectedSet.add(i);
						}
						commonObjectAdapter.notifyDataSetChanged();
					}
				}else{
					// Clears the set only when the box is unchecked after a select-all. A dot tap
					// sets allSelected to false before unchecking the box, so that path keeps the
					// remaining rows selected.
					if(allSelected){
						mSelectedSet.clear();
					}
					allSelected = false;
					singleSelected = false;
					if(commonObjectAdapter != null){
						commonObjectAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		mDeleteTV = (TextView)findViewById(R.id.textview_integration_delete);
		// At this point the list is still empty and allSelected is false, so the label starts as
		// 删除(0).
		if(allSelected){
			mDeleteTV.setText("删除("+mList.size()+")");
		}else{
			mDeleteTV.setText("删除(0)");
		}
		mListView = (ListView)findViewById(R.id.listview_my_integration);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void RequestComplete(Object object, Object data) {
		// Only the request tag is checked, and data is forwarded unchanged for the handler to
		// cast.
		if(object.equals(GET_MY_INTEGRATION)){
			hideProgressDialog(true, false);
			// Handing data to mHandler moves all view updates into handleMessage.
			mHandler.obtainMessage(MSG_INTERGRATION_SUCCESS, data).sendToTarget();
		}
	}
	
	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if(object.equals(GET_MY_INTEGRATION)){
			hideProgressDialog(true, true);
			mHandler.obtainMessage(MSG_INTERGRATION_FAIL).sendToTarget();
		}
	}
//=====================================================
//					            Handler
//=====================================================
    @SuppressLint("HandlerLeak") 
    private Handler mHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	    switch (msg.what) {
	    //成功获取代金劵列表
		case MSG_INTERGRATION_SUCCESS:
			// The cast expects a list of MyIntegration rows. A null or empty result shows the
			// no-data view instead of the list.
			mList = (ArrayList<Object>)msg.obj;
			if(mList !=null && mList.size()>0){
				findViewById(R.id.integration_no_data).setVisibility(View.GONE);
				findViewById(R.id.data_frameLayout).setVisibility(View.VISIBLE);
			// Each successful load builds a fresh adapter over the new list.
			commonObjectAdapter = new CommonObjectAdapter(mList);
			commonObjectAdapter.setCommonAdapterCallBack(new MyAdapter());
			mListView.setAdapter(commonObjectAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					MyIntegration integration = (MyIntegration)mList.get(position);
				}
			});
			}else{
				findViewById(R.id.integration_no_data).setVisibility(View.VISIBLE);
				findViewById(R.id.data_frameLayout).setVisibility(View.GONE);
			}
			break;
			//代金劵列表获取失败
		case MSG_INTERGRATION_FAIL:
			// A failure only shows a toast, and the views keep whatever they showed before.
			UIHelper.showToast(MyIntegrationActivity.this, "获取数据失败，请您稍后再试", Gravity.BOTTOM);
			break;

		default:
			break;
		}
	};
};
//=====================================================
//					             Adapter
//=====================================================

	private class MyAdapter implements CommonObjectAdapter.CommonAdapterCallBack{

		@Override
		public View getItemView(List<Object> data, final int position,
				View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in the view's tag, so the lookups by id run
			// once per inflated row.
			final ViewHolder holder;
			if(convertView==null){
				convertView = LayoutInflater.from(MyIntegrationActivity.this).inflate(R.layout.my_intergration_item, null);
				holder = new ViewHolder();
				holder.itemDate = (TextView) convertView.findViewById(R.id.textview_intergration_date);
				holder.itemIsUse = (TextView) convertView.findViewById(R.id.textview_intergration_is_use);
				holder.itemType = (TextView) convertView.findViewById(R.id.textview_intergration_type);
				holder.itemNum = (TextView)convertView.findViewById(R.id.textview_intergration_num);
				holder.itemPrice = (TextView) convertView.findViewById(R.id.textview_intergration_price);
				holder.imageDot = (ImageView) convertView.findViewById(R.id.imageview_integration_select);		
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final MyIntegration mMyIntegration = (MyIntegration) mList.get(position);
			//绑定有效时间
				holder.itemDate.setText(""+mMyIntegration.ValidityPeriod);
				//绑定是否可用
				if(mMyIntegration.state.equals("0")){
					holder.itemIsUse.setText("未使用");
				}else if(mMyIntegration.state.equals("1")){
					holder.itemIsUse.setText("已使用");
				}
				//绑定适用情形
				holder.itemType.setText(mMyIntegration.Range);
				//绑定代金券编号
				holder.itemNum.setText(mMyIntegration.voucherCord);
				//绑定价格
				holder.itemPrice.setText(""+mMyIntegration.voucherPar);
				
				
				// Every bind in edit mode sets mCount and the label from the selected positions,
				// and the dot from whether this position is selected.
				if(mFlag==FLAG_INTEGRATION_FINISH){
					holder.imageDot.setVisibility(View.VISIBLE);
					if(mSelectedSet.contains(position)){
						mCount = mSelectedSet.size();
						mDeleteTV.setText("删除("+mCount+")");
						holder.imageDot.setBackgroundResource(R.drawable.success_ico_selected);
					}else{
						mCount = mSelectedSet.size();
						mDeleteTV.setText("删除("+mCount+")");
						holder.imageDot.setBackgroundResource(R.drawable.success_ico_default);
					}
				}else{
					holder.imageDot.setVisibility(View.GONE);
				}
				// The listener is attached in both modes, but outside edit mode the dot is GONE
				// and cannot be tapped. It captures this bind's position, so a recycled view's dot
				// acts on the row it currently shows.
				holder.imageDot.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A tap toggles this position in the selection. Deselecting a row also
						// unchecks the select-all box without clearing the other rows.
						if(mSelectedSet.contains(position)){
							mSelectedSet.remove(position);
							mCount--;
							mDeleteTV.setText("删除("+mCount+")");
							singleSelected = false;
							holder.imageDot.setBackgroundResource(R.drawable.success_ico_default);
							// Clearing allSelected before setChecked(false) keeps the other rows
							// selected. Example: after select-all on three rows the set is {0,1,2}
							// and the label reads 删除(3). Tapping row 1 leaves {0,2}, mCount 2 and
							// 删除(2), and the box listener then keeps {0,2}.
							allSelected = false;
							mCheckBoxSelect.setChecked(false);
						}else{
							mSelectedSet.add(position);
							mCount++;
							mDeleteTV.setText("删除("+mCount+")");
							singleSelected = true;
							holder.imageDot.setBackgroundResource(R.drawable.success_ico_selected);
						}
					}
				});

			return convertView;
		}	
		/**
		 * Caches one row's child views so getItemView can rebind without searching the layout
		 * again.
		 */
		class ViewHolder{
			//使用有效时间
			private TextView itemDate;
			//是否已使用
			private TextView itemIsUse;
			//适用情形
			private TextView itemType;
			//代金券编号
			private TextView itemNum;
			//价格
			private TextView itemPrice;
			//选中状态
			private ImageView imageDot;
		}
	}
	//=====================================================
	//					             Click
	//=====================================================
	@Override
	public void onTopbarRightTextViewSelected() {
		// A switch in either direction clears the selection and the select-all flag and then
		// rebinds, so no row stays marked across modes. The label is refreshed only when rows are
		// bound in edit mode.
		if(mFlag == FLAG_INTEGRATION_SELECT){
			mIntegrationLayout.setVisibility(View.VISIBLE);
			mFlag = FLAG_INTEGRATION_FINISH;
			mTopBar.setRightTextView("完成");
			allSelected = false;
			mSelectedSet.clear();
			if(commonObjectAdapter != null){
				commonObjectAdapter.notifyDataSetChanged();
			}
		}else if(mFlag == FLAG_INTEGRATION_FINISH){
			mIntegrationLayout.setVisibility(View.GONE);
			mFlag = FLAG_INTEGRATION_SELECT;
			mTopBar.setRightTextView("编辑");
			allSelected = false;
			mSelectedSet.clear();
			if(commonObjectAdapter != null){
				commonObjectAdapter.notifyDataSetChanged();
			}
		}
	}
}
