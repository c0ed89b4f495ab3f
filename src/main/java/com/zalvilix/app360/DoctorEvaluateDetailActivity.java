/*
 * Shows one evaluation the user gave a doctor, plus the evaluations other users left for that
 * doctor. The star count and text arrive in the launching intent. The doctor's name, title and
 * hospital, and the evaluation list, come from two asynchronous WebApi requests. RequestComplete
 * tags each result and hands it to mHandler, which updates the views. Leaving by the top-bar back
 * button or the system back key opens either a chat with the invited doctor or the consult history
 * list, depending on the UserSource taken from the intent.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.app360.adapter.CommonObjectAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.OrderDoctorDetail;
import com.zalvilix.app360.data.net.DoctorEvaluate;
import com.zalvilix.app360.data.net.DoctorInfo;
import com.zalvilix.app360.data.net.EvaluateDoctorInfo;
import com.zalvilix.app360.data.net.UserSource;
import com.zalvilix.app360.hx.hy.ChatActivity;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.widget.MyListView;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.widget.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 评价详细
 * 
 */
public class DoctorEvaluateDetailActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, AsyncRequest {
	private TextView nameTV,titleTV; // 姓名,职称
	private TextView  hospitalTV; // 所在医院
	private TextView contentTV; // 评价内容
	private CircularImageView headImageView; // 头像
	/**
	 * Evaluation text from the "content" extra, shown as is in contentTV.
	 */
	private String content; // 评价内容传递过来的值
	private MyListView mListView;

	/**
	 * Doctor id from the "docid" extra; both requests send it, so it must be set before
	 * requestDocInfo runs.
	 */
	private String mDocId;
	/**
	 * Star count as a string from the "level" extra; setStar only acts on "1" to "5".
	 */
	private String level; // 星数值

	/**
	 * Request tags passed to WebApi and compared in RequestComplete to tell the two responses
	 * apart.
	 */
	private static final String REQUEST_DOCTOR_DETAIL="request_doctor_detail";
	private static final String REQUEST_GET_DOCTOR_INFO="request_get_doctor_info";
	/**
	 * Message codes mHandler uses to pick which response to apply.
	 */
	private static final int MSG_DOCTOR_DETAIL_SUCCESS=100;
	private static final int MSG_EVALUATE_DOCTOR_INFO_SUCCESS=101;
	
	/**
	 * The default instance is replaced in onCreate by the "usersource" extra, so the intent must
	 * carry it.
	 */
	private UserSource us = new UserSource();
	
	private OrderDoctorDetail orderDoctorDetail;
	private DoctorInfo doctorInfo;
	

	private ImageView starImg1,starImg2,starImg3,starImg4,starImg5;
	
	/** * 显示图片引擎 */
	protected ImageLoader imageLoader;
	/** 显示图片设置 */
	protected DisplayImageOptions options;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_evaluate_detail);
		// The UserSource read here is later passed on to ChatActivity, so the two fields set below
		// travel with it.
		us = (UserSource)getIntent().getSerializableExtra("usersource");
		us.doctorpay = "2";
		us.isevaluate = "1";
		// initView must run first, because it reads mDocId from the intent, and requestDocInfo
		// sends that id.
		initView();
		requestDocInfo();

	}
	/**在UI 线程中使用消息机制更新页面信息
	*/
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_DOCTOR_DETAIL_SUCCESS:
					// Both cases hide the dialog, so whichever response comes first dismisses the
					// single dialog shown for both requests.
					hideProgressDialog(false, false);
					doctorInfo=(DoctorInfo)msg.obj;
					if (doctorInfo!=null) {
						// The list rows come from the static DoctorInfo.evaluateList; the received
						// doctorInfo only decides whether the adapter is set.
						CommonObjectAdapter adapter = new CommonObjectAdapter(DoctorInfo.evaluateList);
						adapter.setCommonAdapterCallBack(new MyAdapter());
						mListView.setAdapter(adapter);
					}
					
					break;
				case MSG_EVALUATE_DOCTOR_INFO_SUCCESS:
					hideProgressDialog(false, false);
					EvaluateDoctorInfo docInfo=(EvaluateDoctorInfo)msg.obj;
					if (docInfo!=null) {
						nameTV.setText(docInfo.doctName);
						titleTV.setText(docInfo.title);
						// Hospital and department are joined with no separator.
						hospitalTV.setText(docInfo.hospitalName+docInfo.department);
					}else{
						// A null result from the doctor-info request gives a failure toast instead
						// of filled fields.
						UIHelper.showToast(DoctorEvaluateDetailActivity.this, "获取医生信息失败！", Gravity.BOTTOM);
					}
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		TopBar topBar=(TopBar)findViewById(R.id.doctorEvaluateDetailTopBar);
		topBar.setTopbarTitle("评价医生");
		topBar.setLeftButton(R.drawable.back_selector);
		topBar.setOnTopbarLeftButtonListener(this);
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory()
		.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		mDocId=getIntent().getStringExtra("docid");    //获取信息
		level=getIntent().getStringExtra("level");
		content=getIntent().getStringExtra("content");


		nameTV=(TextView)findViewById(R.id.doctor_evaluate_name_textview_detail);
		titleTV=(TextView)findViewById(R.id.doctor_evaluate_profession_textview_detail);
		hospitalTV=(TextView)findViewById(R.id.doctor_evaluate_hospital_textview_detail);
		contentTV=(TextView)findViewById(R.id.evaluta_content);
		contentTV.setText(content);
		headImageView=(CircularImageView)findViewById(R.id.doctor_evaluate_imageview_detail);
		
		mListView = (MyListView)findViewById(R.id.listview_evalute);
		
		
		setStar();
	}
	/**
	 * 请求服务器获取医生信息
	 */
	private void requestDocInfo(){
		showProgressDialog(false);
		WebApi.getDoctorInfo(mDocId,DoctorEvaluateDetailActivity.this,REQUEST_GET_DOCTOR_INFO);
		
		WebApi.getDoctorDetailList(LoginUtil.getLoginUid(DoctorEvaluateDetailActivity.this), DoctorEvaluateDetailActivity.this, REQUEST_DOCTOR_DETAIL, mDocId);
	}
	/**
	 * Marks the first N header stars selected and the rest default. For example, level "3" gives
	 * stars 1 to 3 selected and 4 and 5 default. Any value outside "1" to "5" leaves the layout's
	 * own backgrounds.
	 */
	private void setStar(){
		starImg1=(ImageView)findViewById(R.id.item_doc_evaluate_star_img1);
		starImg2=(ImageView)findViewById(R.id.item_doc_evaluate_star_img2);
		starImg3=(ImageView)findViewById(R.id.item_doc_evaluate_star_img3);
		starImg4=(ImageView)findViewById(R.id.item_doc_evaluate_star_img4);
		starImg5=(ImageView)findViewById(R.id.item_doc_evaluate_star_img5);
		if (level.equals("1")) {
			starImg1.setBackgroundResource(R.drawable.small_star_selected);
			starImg2.setBackgroundResource(R.drawable.small_star_default);
			starImg3.setBackgroundResource(R.drawable.small_star_default);
			starImg4.setBackgroundResource(R.drawable.small_star_default);
			starImg5.setBackgroundResource(R.drawable.small_star_default);
		}
		else if (level.equals("2")) {
			starImg1.setBackgroundResource(R.drawable.small_star_selected);
			starImg2.setBackgroundResource(R.drawable.small_star_selected);
			starImg3.setBackgroundResource(R.drawable.small_star_default);
			starImg4.setBackgroundResource(R.drawable.small_star_default);
			starImg5.setBackgroundResource(R.drawable.small_star_default);
		}
		else if (level.equals("3")) {
			starImg1.setBackgroundResource(R.drawable.small_star_selected);
			starImg2.setBackgroundResource(R.drawable.small_star_selected);
			starImg3.setBackgroundResource(R.drawable.small_star_selected);
			starImg4.setBackgroundResource(R.drawable.small_star_default);
			starImg5.setBackgroundResource(R.drawable.small_star_default);
		}
		else if (level.equals("4")) {
			starImg1.setBackgroundResource(R.drawable.small_star_selected);
			starImg2.setBackgroundResource(R.drawable.small_star_selected);
			starImg3.setBackgroundResource(R.drawable.small_star_selected);
			starImg4.setBackgroundResource(R.drawable.small_star_selected);
			starImg5.setBackgroundResource(R.drawable.small_star_default);
		}
		else if (level.equals("5")) {
			starImg1.setBackgroundResource(R.drawable.small_star_selected);
			starImg2.setBackgroundResource(R.drawable.small_star_selected);
			starImg3.setBackgroundResource(R.drawable.small_star_selected);
			starImg4.setBackgroundResource(R.drawable.small_star_selected);
			starImg5.setBackgroundResource(R.drawable.small_star_selected);
		}
	}
	
	
	
	
	@Override
	public void RequestComplete(Object object, Object data) {
		// The tags differ, so at most one branch matches; a response with any other tag is
		// ignored.
		if (object.equals(REQUEST_GET_DOCTOR_INFO)) {
			mHandler.obtainMessage(MSG_EVALUATE_DOCTOR_INFO_SUCCESS,data).sendToTarget();
		}
		if (object.equals(REQUEST_DOCTOR_DETAIL)) {
			mHandler.obtainMessage(MSG_DOCTOR_DETAIL_SUCCESS,data).sendToTarget();
		}
	}
	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		
		// 网络请求失败
		hideProgressDialog(true, true);	
	}
	
	@Override
	public void onTopbarLeftButtonSelected() {
		// An invitedoctid that is null or "0" sends the user to the consult history; any other
		// value reopens the chat with that doctor.
		if (us.invitedoctid != null && !us.invitedoctid.equals("0")) {
			
			Intent intent = new Intent(DoctorEvaluateDetailActivity.this, ChatActivity.class);
			intent.putExtra("userName", us.doctname);
			// The chat id is the doctor id with "_doct" appended, so "42" becomes "42_doct".
			intent.putExtra("userId", us.invitedoctid + "_" +"doct");
			// Three ShareConfig flags are set true before the chat starts.
			ShareConfig.setConfig(DoctorEvaluateDetailActivity.this, "myDoct", true);
			ShareConfig.setConfig(DoctorEvaluateDetailActivity.this, "isPri",true);
			ShareConfig.setConfig(DoctorEvaluateDetailActivity.this, "usersource",true);
			intent.putExtra("soid", us.soid);
			intent.putExtra("usersource", us);
			
			intent.putExtra("status", 4);
			
				intent.putExtra("mDocHeadPath", us.head);
				intent.putExtra("mUserHeadPath",
						LoginUtil.getLoginInfo(DoctorEvaluateDetailActivity.this).userIconImageUrl);
			
			startActivity(intent);
			// In both branches this activity finishes with a slide animation once the next screen
			// is started.
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
		} else {
			Intent intent = new Intent(DoctorEvaluateDetailActivity.this, HistoryConsultActivity.class);
			startActivity(intent);
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (us.invitedoctid != null && !us.invitedoctid.equals("0")) {
			
			Intent intent = new Intent(DoctorEvaluateDetailActivity.this, ChatActivity.class);
			intent.putExtra("userName", us.doctname);
			intent.putExtra("userId", us.invitedoctid + "_" +"doct");
			ShareConfig.setConfig(DoctorEvaluateDetailActivity.this, "myDoct", true);
			ShareConfig.setConfig(DoctorEvaluateDetailActivity.this, "isPri",true);
			ShareConfig.setConfig(DoctorEvaluateDetailActivity.this, "usersource",true);
			intent.putExtra("soid", us.soid);
			intent.putExtra("usersource", us);
				intent.putExtra("mDocHeadPath", us.head);
				intent.putExtra("mUserHeadPath",
						LoginUtil.getLoginInfo(DoctorEvaluateDetailActivity.this).userIconImageUrl);
			intent.putExtra("status", 4);
			startActivity(intent);
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
		} else {
			Intent intent = new Intent(DoctorEvaluateDetailActivity.this, HistoryConsultActivity.class);
			startActivity(intent);
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}
	}
	
	/**
	 * Builds each evaluation row, reusing recycled row views through a ViewHolder stored in the
	 * view's tag.
	 */
	private class MyAdapter implements CommonObjectAdapter.CommonAdapterCallBack{

		@Override
		public View getItemView(List<Object> convertMap, int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(DoctorEvaluateDetailActivity.this).inflate(
						R.layout.item_doctor_evaluate, null);
				
				holder = new ViewHolder();
				
				holder.mobileTV = (TextView)convertView.findViewById(R.id.item_doc_evaluate_mobile_tv);
				holder.infoTV = (TextView)convertView.findViewById(R.id.item_doc_evaluate_info_tv);
				holder.starImg1=(ImageView)convertView.findViewById(R.id.item_doc_evaluate_star_img1);
				holder.starImg2 =(ImageView)convertView.findViewById(R.id.item_doc_evaluate_star_img2);
				holder.starImg3 =(ImageView)convertView.findViewById(R.id.item_doc_evaluate_star_img3);
				holder.starImg4 =(ImageView)convertView.findViewById(R.id.item_doc_evaluate_star_img4);
				holder.starImg5 =(ImageView)convertView.findViewById(R.id.item_doc_evaluate_star_img5);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			DoctorEvaluate item = (DoctorEvaluate)convertMap.get(position);
			// Shows the mobile string from index 7 onward, so "13812345678" displays "5678". A
			// mobile that is empty or 7 characters or shorter shows "匿名用户" instead.
			if (!TextUtils.isEmpty(item.mobile) && item.mobile.length() > 7) {
				holder.mobileTV.setText(item.mobile.substring(7));
			}else {
				holder.mobileTV.setText("匿名用户");
			}
			holder.infoTV.setText(item.info);
			
			
			// Same star mapping as setStar, driven by the row's leval; values other than "1" to
			// "5" set no backgrounds.
			if (item.leval.equals("1")) {
				holder.starImg1.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg2.setBackgroundResource(R.drawable.small_star_default);
				holder.starImg3.setBackgroundResource(R.drawable.small_star_default);
				holder.starImg4.setBackgroundResource(R.drawable.small_star_default);
				holder.starImg5.setBackgroundResource(R.drawable.small_star_default);
			}
			else if (item.leval.equals("2")) {
				holder.starImg1.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg2.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg3.setBackgroundResource(R.drawable.small_star_default);
				holder.starImg4.setBackgroundResource(R.drawable.small_star_default);
				holder.starImg5.setBackgroundResource(R.drawable.small_star_default);
			}
			else if (item.leval.equals("3")) {
				holder.starImg1.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg2.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg3.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg4.setBackgroundResource(R.drawable.small_star_default);
				holder.starImg5.setBackgroundResource(R.drawable.small_star_default);
			}
			else if (item.leval.equals("4")) {
				holder.starImg1.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg2.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg3.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg4.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg5.setBackgroundResource(R.drawable.small_star_default);
			}
			else if (item.leval.equals("5")) {
				holder.starImg1.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg2.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg3.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg4.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg5.setBackgroundResource(R.drawable.small_star_selected);
			}
			
			
			
			
			return convertView;
		}
		
		/**
		 * Holds the looked-up child views so a recycled row skips findViewById.
		 */
		class ViewHolder{
			
			TextView mobileTV,infoTV;
			ImageView starImg1,starImg2,starImg3,starImg4,starImg5;
		}
		
	}
	
}
