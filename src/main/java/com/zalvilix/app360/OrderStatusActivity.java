/*
 * Shows the status of one doctor appointment, read from the serialized MyOrderDoctor passed in the
 * intent extra "orderDoctorDetail". The bespeak state picks the status text and which of three
 * banner layouts appears. When the state is 1, onCreate also asks WebApi for the doctor's open
 * times. The answer arrives in RequestComplete, which forwards it through mHandler to setTimeTV.
 * setTimeTV then highlights the open morning and afternoon slots in a seven-day grid built from
 * the views found in initView.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyOrderDoctor;
import com.zalvilix.app360.data.db.OrderDoctorDetail;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class OrderStatusActivity extends BaseActivity implements View.OnClickListener, AsyncRequest, TopBar.OnTopbarLeftButtonListener{
	
	/**
	 * Message codes for mHandler; only the success code has a case in handleMessage.
	 */
	public static final int MESSAGE_ORDER_OPEN_DOCTOR_TIME_SUCCESS = 1001;
	public static final int MESSAGE_ORDER_OPEN_DOCTOR_TIME_FAIL = 1002;
	private static final int MSG_CHECK_NETWORK = 1003;
	
	/**
	 * Tag passed to WebApi and compared with equals in RequestComplete, so the answer to this
	 * request can be told apart from any other.
	 */
	private static final String REQUEST_ORDER_OPEN_DOCTOR_TIME = "request_order_open_doctor_time";
	
	/**
	 * One header per weekday, Monday to Sunday; setTimeTV turns a header red when either of its
	 * slots is open.
	 */
	private TextView weekOne, weekTwo, weekThree, weekFour, weekFive, weekSix, weekSeven;
	private TextView weekOneAm, weekTwoAm, weekThreeAm, weekFourAm, weekFiveAm, weekSixAm, weekSevenAm;
	private TextView weekOnePm, weekTwoPm, weekThreePm, weekFourPm, weekFivePm, weekSixPm, weekSevenPm;
	
	private LinearLayout llt1, llt2, llt3;//订单状态图片布局

	/**
	 * Shadowed inside setTimeTV by a parameter of the same name but a different type,
	 * OrderDoctorDetail.
	 */
	private MyOrderDoctor orderDoctorDetail;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_status);
		// The extra must be present, because the getBespeakState call below dereferences it at
		// once.
		orderDoctorDetail = (MyOrderDoctor) getIntent().getSerializableExtra("orderDoctorDetail");
		if(orderDoctorDetail.getBespeakState() == 1){
			// The request starts before initView assigns the grid views. This still works because
			// results reach setTimeTV only through mHandler's message queue, and queued messages
			// run after onCreate returns.
			initOrderApi();
		}
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
		// The loader is initialised before initView because initView calls displayImage on it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initView();
	}

	@SuppressLint("SimpleDateFormat")
	private void initView() {
		TopBar topbar = (TopBar) findViewById(R.id.orderStatusInfoTopBar);
		topbar.setTopbarTitle("预约加号");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		
		weekOne = (TextView) findViewById(R.id.order_reminder_week1);
		weekTwo = (TextView) findViewById(R.id.order_reminder_week2);
		weekThree = (TextView) findViewById(R.id.order_reminder_week3);
		weekFour = (TextView) findViewById(R.id.order_reminder_week4);
		weekFive = (TextView) findViewById(R.id.order_reminder_week5);
		weekSix = (TextView) findViewById(R.id.order_reminder_week6);
		weekSeven = (TextView) findViewById(R.id.order_reminder_week7);
		
		weekOneAm = (TextView) findViewById(R.id.order_status_reminder_week1_am);
		weekTwoAm = (TextView) findViewById(R.id.order_status_reminder_week2_am);
		weekThreeAm = (TextView) findViewById(R.id.order_status_reminder_week3_am);
		weekFourAm = (TextView) findViewById(R.id.order_status_reminder_week4_am);
		weekFiveAm = (TextView) findViewById(R.id.order_status_reminder_week5_am);
		weekSixAm = (TextView) findViewById(R.id.order_status_reminder_week6_am);
		weekSevenAm = (TextView) findViewById(R.id.order_status_reminder_week7_am);
		
		weekOnePm = (TextView) findViewById(R.id.order_status_reminder_week1_pm);
		weekTwoPm = (TextView) findViewById(R.id.order_status_reminder_week2_pm);
		weekThreePm = (TextView) findViewById(R.id.order_status_reminder_week3_pm);
		weekFourPm = (TextView) findViewById(R.id.order_status_reminder_week4_pm);
		weekFivePm = (TextView) findViewById(R.id.order_status_reminder_week5_pm);
		weekSixPm = (TextView) findViewById(R.id.order_status_reminder_week6_pm);
		weekSevenPm = (TextView) findViewById(R.id.order_status_reminder_week7_pm);
		
		
		llt1 = (LinearLayout) findViewById(R.id.order_success_title);
		llt2 = (LinearLayout) findViewById(R.id.order_wait_title);
		llt3 = (LinearLayout) findViewById(R.id.order_fail_title);
		
		TextView name = (TextView) findViewById(R.id.order_status_name_textview);
		name.setText(orderDoctorDetail.getName());
		
		TextView time = (TextView) findViewById(R.id.order_status_textview);
		// A bespeak time of 0 means no time is shown. Otherwise the number is turned into a String
		// by appending "" and formatted by DateUtilBase.
		if(orderDoctorDetail.getBespeaktime() != 0){
			String timeString = DateUtilBase.getStandardTime(orderDoctorDetail.getBespeaktime()+"");
			time.setText(timeString);
		}
		
		TextView title = (TextView) findViewById(R.id.order_status_profession_textview);
		title.setText(orderDoctorDetail.getTitle());
		
		TextView hospitalName = (TextView) findViewById(R.id.order_status_hospital_textview);
		hospitalName.setText(orderDoctorDetail.getHospitalname());
		
		ImageView imageHead = (ImageView) findViewById(R.id.order_status_imageview);
		// With a null path, the layout's default image stays.
		if(orderDoctorDetail.getHeadImagePath() != null){
			imageLoader.displayImage(orderDoctorDetail.getHeadImagePath(), imageHead);
		}
		
		TextView statusTV = (TextView) findViewById(R.id.order_status_tv);
		LinearLayout layout = (LinearLayout) findViewById(R.id.order_success_time);
		// Only states 0, 1 and 2 are handled; any other value leaves the status text, the time
		// layout and all three banners as the layout defines them.
		if(orderDoctorDetail.getBespeakState() == 0){
			statusTV.setText("预约已提交，请等待医生确认。");
			llt2.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
		}else if(orderDoctorDetail.getBespeakState() == 1){
			statusTV.setText("您已预约成功！");
			// Only the confirmed state shows the time section; it is the same state that triggered
			// the open-time request in onCreate.
			layout.setVisibility(View.VISIBLE);
			llt1.setVisibility(View.VISIBLE);
		}else if(orderDoctorDetail.getBespeakState() == 2){
			statusTV.setText("您的预约失败！");
			layout.setVisibility(View.GONE);
			llt3.setVisibility(View.VISIBLE);
		}
	}

	private void initOrderApi(){
		// The progress dialog stays up until RequestComplete or RequestError hides it.
		showProgressDialog(false);
		WebApi.getDoctorTime(orderDoctorDetail.getDoctid(), this, REQUEST_ORDER_OPEN_DOCTOR_TIME);
		
	}
	
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// Closes the screen and returns to whatever started it.
		finish();
	}

	/**
	 * The suppressions cover setBackground on the Monday-morning slot and the deprecated getColor
	 * and getDrawable calls. The other slots use setBackgroundResource.
	 */
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
	@SuppressWarnings("deprecation")
	private void setTimeTV(OrderDoctorDetail orderDoctorDetail)
	{
		// Each of the fourteen flags is checked on its own, and only a value of 1 counts as open.
		// For example, Tuesday afternoon = 1 with Tuesday morning = 0 turns weekTwo red and
		// changes only weekTwoPm. Any flag that is not 1 leaves its views unchanged rather than
		// resetting them.
		if (orderDoctorDetail.getMondaymorning() == 1)//星期一上午
		{
			weekOne.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));//设置文字颜色
			weekOneAm.setBackground(getResources().getDrawable(R.drawable.date_default));//设置背景图
		}

		if (orderDoctorDetail.getMondayafternoon() == 1)//星期一下午
		{
			// Setting the header colour a second time when both slots are open does no harm, since
			// the colour is the same.
			weekOne.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));//设置文字颜色
			weekOnePm.setBackgroundResource(R.drawable.date_default);//设置背景图
		}

		if (orderDoctorDetail.getTuesdaymoring() == 1)//星期二上午
		{
			weekTwo.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));//设置文字颜色
			weekTwoAm.setBackgroundResource(R.drawable.date_default);//设置背景图
		}
		if (orderDoctorDetail.getTuesdayafternoon() == 1)//星期二下午
		{
			weekTwo.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));//设置文字颜色
			weekTwoPm.setBackgroundResource(R.drawable.date_default);//设置背景图
		}
		
		if (orderDoctorDetail.getWednesdaymorning() == 1)//星期三上午
		{
			weekThree.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));//设置文字颜色
			weekThreeAm.setBackgroundResource(R.drawable.date_default);//设置背景图
		}
		if (orderDoctorDetail.getWednesdayafternoon() == 1)//星期三下午
		{
			weekThree.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));//设置文字颜色
			weekThreePm.setBackgroundResource(R.drawable.date_default);//设置背景图
		}
		if (orderDoctorDetail.getThursdaymorning() == 1)//星期四上午
		{
			weekFour.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));//设置文字颜色
			weekFourAm.setBackgroundResource(R.drawable.date_default);//设置背景图
		}
		if (orderDoctorDetail.getThursdayafternoon() == 1)//星期四下午
		{
			weekFour.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));//设置文字颜色
			weekFourPm.setBackgroundResource(R.drawable.date_default);//设置背景图
		}
		if (orderDoctorDetail.getFridaymoring() == 1)//星期五上午
		{
			weekFive.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));//设置文字颜色
			weekFiveAm.setBackgroundResource(R.drawable.date_default);//设置背景图
		}
		if (orderDoctorDetail.getFridayafternoon() == 1)//星期五下午
		{
			weekFive.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));//设置文字颜色
			weekFivePm.setBackgroundResource(R.drawable.date_default);//设置背景图
		}
		if (orderDoctorDetail.getSaturdaymoring() == 1)//星期六上午
		{
			weekSix.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));//设置文字颜色
			weekSixAm.setBackgroundResource(R.drawable.date_default);//设置背景图
		}
		if (orderDoctorDetail.getSaturdayafternoon() == 1)//星期六下午
		{
			weekSix.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));//设置文字颜色
			weekSixPm.setBackgroundResource(R.drawable.date_default);//设置背景图
		}
		if (orderDoctorDetail.getSundaymoring() == 1)//星期日上午
		{
			weekSeven.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));//设置文字颜色
			weekSevenAm.setBackgroundResource(R.drawable.date_default);//设置背景图
		}
		if (orderDoctorDetail.getSundayafternoon() == 1)//星期日下午
		{
			weekSeven.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));//设置文字颜色
			weekSevenPm.setBackgroundResource(R.drawable.date_default);//设置背景图
		}
	}
	
	@Override
	public void RequestComplete(Object requestTag, Object result) {
		// The dialog is hidden before the tag is checked, so an unmatched tag still ends the
		// waiting state.
		hideProgressDialog(true, false);
		if(requestTag.equals(REQUEST_ORDER_OPEN_DOCTOR_TIME)){
			// The result is passed on unchanged as msg.obj; handleMessage casts it to
			// OrderDoctorDetail, so WebApi.getDoctorTime must deliver that type.
			mHandler.obtainMessage(MESSAGE_ORDER_OPEN_DOCTOR_TIME_SUCCESS, result).sendToTarget();
		}
	}
	
	@Override
	public void RequestError(Object requestTag, int errId, String errorMessage) {
		hideProgressDialog(true, true);
		// Unlike RequestComplete, this ignores requestTag and errId and reacts to every failure
		// the same way.
		mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_ORDER_OPEN_DOCTOR_TIME_SUCCESS:
				// This local shadows the field of the same name. It holds the fetched slot flags,
				// not the appointment read from the intent.
				OrderDoctorDetail orderDoctorDetail = (OrderDoctorDetail) msg.obj;
				setTimeTV(orderDoctorDetail);
				break;
			}
		}	
	};
}
