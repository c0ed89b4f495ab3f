/*
 * Screen where the user rates a doctor with whole stars and a text review. onCreate reads the
 * doctor id, mid, soid and a UserSource from the intent, then asks WebApi for the doctor's details
 * behind a progress dialog. RequestComplete tells the two replies apart by their request tag and
 * posts each one to the Handler, which either fills the doctor header or, after a successful
 * submit, opens DoctorEvaluateDetailActivity and finishes. Leaving through the top bar or the back
 * key goes to ChatActivity when the UserSource names an invited doctor.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.EvaluateDoctorInfo;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.data.net.UserSource;
import com.zalvilix.app360.hx.hy.ChatActivity;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DoctorEvaluateActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, View.OnClickListener, AsyncRequest {
	
	/**
	 * Latest rating bar value; it stays 0 until the user picks a star, and onClick refuses to
	 * submit while it is 0.
	 */
	private float mEvaluate;
	private EditText mEvaluateEditText;
	/**
	 * soid and mMid come from intent extras and are replaced by "0" in onClick when empty, so the
	 * submit request always carries a value.
	 */
	private String soid;
	private String mDocId;
	private LinearLayout mLayout;
	private TextView nameTV;      //医生名字
	private TextView titleTV;     //医生职称
	private TextView hospitalTV;  //所在医院
	private ImageView headImg;    //医生头像
	private static final String REQUEST_GET_DOCTOR_INFO="request_get_doctor_info";
	private static final String REQUEST_EVALUATE_DOCTOR="request_evaluate_doctor";
	private static final int MSG_EVALUATE_DOCTOR_SUCCESS=100;
	private static final int MSG_EVALUATE_DOCTOR_INFO_SUCCESS=101;
	/**
	 * Replaced in onCreate by the "usersource" extra, then handed on to the detail and chat
	 * screens.
	 */
	private UserSource us = new UserSource();

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	/**
	 * Doctor type sent with the evaluation: 1 when the shared "isPri" flag is set, otherwise 0.
	 */
	private int docttype;
	private String mMid;
	
	/**
	 * The Handler is built with the activity, so it runs on the main thread; both replies are
	 * routed through it before any view is touched.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
			case MSG_EVALUATE_DOCTOR_SUCCESS:
				JsonResult result = (JsonResult)msg.obj;
				// Success needs a non-null result whose code equals CODE_SUCCESS; anything else
				// shows the failure toast and leaves the screen open for another try.
				if (result != null && result.code == JsonResult.CODE_SUCCESS) {
					UIHelper.showToast(DoctorEvaluateActivity.this, "评价成功！", Gravity.BOTTOM);
					intent=new Intent(DoctorEvaluateActivity.this,DoctorEvaluateDetailActivity.class);
					// The rating bar moves in whole stars, so the cast passes on the same value
					// that was submitted.
					intent.putExtra("level", String.valueOf((int)mEvaluate));
					intent.putExtra("docid", mDocId);
					intent.putExtra("usersource", us);
					// The detail screen gets the review re-read from the edit text and trimmed,
					// not the URL-encoded text that was sent.
					intent.putExtra("content", mEvaluateEditText.getText().toString().trim());
					startActivity(intent);
					finish();
				} else {
					UIHelper.showToast(DoctorEvaluateActivity.this,"评价失败！", Gravity.BOTTOM);
				}
				
				break;
	     
			case MSG_EVALUATE_DOCTOR_INFO_SUCCESS:
				EvaluateDoctorInfo docInfo=(EvaluateDoctorInfo)msg.obj;
				if (docInfo!=null) {
					// init hides the header layout, and it is shown only once doctor info arrives;
					// on null it stays hidden.
					mLayout.setVisibility(View.VISIBLE);
					nameTV.setText(docInfo.doctName);//名字
					titleTV.setText(docInfo.title);//职称
					// Hospital and department are joined with no separator between them.
					hospitalTV.setText(docInfo.hospitalName + docInfo.department);//所在医院
				} else {
					UIHelper.showToast(DoctorEvaluateActivity.this, "获取医生信息失败！", Gravity.BOTTOM);
				}
				break;


			default:
				break;
			}
		}
		
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_evaluate);
		// The UserSource is read before init and request, so it is in place before any reply or
		// back press uses it.
		us = (UserSource) getIntent().getSerializableExtra("usersource");
		init();
		// request must follow init, because init fills mDocId from the extras.
		request();
	}

	private void request() {
		// The dialog is closed again in RequestComplete or RequestError.
		this.showProgressDialog(false);
		WebApi.getDoctorInfo(mDocId, this, REQUEST_GET_DOCTOR_INFO);
	}

	private void init() {
		TopBar topBar = (TopBar) findViewById(R.id.doctorEvaluateTopBar);
		topBar.setTopbarTitle("评价医生");
		topBar.setLeftButton(R.drawable.back_selector);
		topBar.setOnTopbarLeftButtonListener(this);
		//取出传过来的数据
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			mDocId = data.getString("docid");
			mMid = data.getString("mid");
			soid = data.getString("soid");
		}
				
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		mLayout=(LinearLayout)findViewById(R.id.evaluate_doct_layout);
		mLayout.setVisibility(View.GONE);
		nameTV=(TextView)findViewById(R.id.doctor_evaluate_name_textview);
		titleTV=(TextView)findViewById(R.id.doctor_evaluate_profession_textview);
		hospitalTV=(TextView)findViewById(R.id.doctor_evaluate_hospital_textview);
		headImg=(ImageView)findViewById(R.id.doctor_evaluate_imageview);
		
		mEvaluateEditText=(EditText)findViewById(R.id.doctor_evaluate_edittext);
		
		//提交按钮
		findViewById(R.id.evaluate_button).setOnClickListener(this);
		//评分条
		RatingBar ratingBar=(RatingBar)findViewById(R.id.ratingbar_doctor);
		// A step size of 1 keeps ratings whole, so the int casts drop nothing; for example, 4.0
		// stars is sent as 4.
		ratingBar.setStepSize(1.0f);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                mEvaluate = rating;
            }
        });
	}

	@Override
	public void onDestroy() {
		super.onDestroy();


	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// When invitedoctid is set and not "0", the chat is opened with that id plus "_doct", so
		// "42" becomes "42_doct". The three shared flags are set and status 4 is passed. Otherwise
		// the screen just finishes with the slide animation.
		if (us.invitedoctid != null && !us.invitedoctid.equals("0")) {
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("userName", us.doctname);
			intent.putExtra("userId", us.invitedoctid + "_doct");
			ShareConfig.setConfig(this, "myDoct", true);
			ShareConfig.setConfig(this, "isPri", true);
			ShareConfig.setConfig(this, "usersource", true);
			intent.putExtra("soid", us.soid);
			intent.putExtra("usersource", us);
			intent.putExtra("mDocHeadPath", us.head);
			intent.putExtra("mUserHeadPath",
					LoginUtil.getLoginInfo(DoctorEvaluateActivity.this).userIconImageUrl);
			intent.putExtra("status", 4);
			startActivity(intent);
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}else{
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first, then the same branching as the top bar button follows.
		super.onBackPressed();
		if (us.invitedoctid != null && !us.invitedoctid.equals("0")) {
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("userName", us.doctname);
			intent.putExtra("userId", us.invitedoctid + "_doct");
			intent.putExtra("mDocHeadPath", us.head);
			intent.putExtra("mUserHeadPath",
					LoginUtil.getLoginInfo(DoctorEvaluateActivity.this).userIconImageUrl);
			ShareConfig.setConfig(this, "myDoct", true);
			ShareConfig.setConfig(this, "isPri", true);
			ShareConfig.setConfig(this, "usersource", true);
			intent.putExtra("soid", us.soid);
			intent.putExtra("usersource", us);
			intent.putExtra("status", 4);
			startActivity(intent);
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}else{
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.evaluate_button:
				//提交评价
				String info = mEvaluateEditText.getText().toString();
				String infoEncode = "";
				try {
					infoEncode = URLEncoder.encode(info, "UTF-8");
				} catch
				(UnsupportedEncodingException e) {
					LogUtilBase.LogD("UnsupportedEncodingException", Log.getStackTraceString(e));
				}
				if (StringUtilBase.stringIsEmpty(soid)){
					soid = "0";//如果为空，默认为0
				}
				if (StringUtilBase.stringIsEmpty(mMid)){
					mMid = "0";//如果为空，默认为0
				}
				// A value of 0 means no star was chosen, so nothing is sent and the dialog is
				// never shown.
				if (mEvaluate==0) {
					UIHelper.showToast(this, R.string.no_ev_data, Gravity.BOTTOM);
					return;
				}
				this.showProgressDialog(false);
				// The top bar and back handlers set "isPri" to true before opening the chat; here
				// the flag only decides docttype.
				if (ShareConfig.getConfigBoolean(this, "isPri", false)){
					docttype = 1;
				}else{
					docttype = 0;
				}
				WebApi.getEvaluateDoctor(LoginUtil.getLoginUid(this), mDocId, mMid, (int)mEvaluate, infoEncode, this, REQUEST_EVALUATE_DOCTOR, soid, docttype);
				break;

			default:
				break;
		}
	}
		

	@Override
	public void RequestComplete(Object errorObject, Object obj) {
		this.hideProgressDialog(true, false);
		// Despite its name, errorObject carries the request tag passed to WebApi. Its value picks
		// which message is posted, and a tag matching neither sends nothing.
		if (errorObject.equals(REQUEST_EVALUATE_DOCTOR)) {
			mHandler
					.obtainMessage(MSG_EVALUATE_DOCTOR_SUCCESS,
							obj).sendToTarget();
		} else if(errorObject.equals(REQUEST_GET_DOCTOR_INFO)){
			mHandler
					.obtainMessage(MSG_EVALUATE_DOCTOR_INFO_SUCCESS,
							obj).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object errObjec, int errorid, String errorMSG) {
		// Failures only close the dialog and post nothing to the Handler, so the doctor header
		// stays hidden.
		this.hideProgressDialog(true, true);
	}

}
