/*
 * Shows a month of daily pedometer totals in a pull-to-refresh list, under a date bar whose
 * buttons reload the list for the year-month it shows. On a month's first load with a logged-in
 * user, it fetches detail records from the web, replaces that month's detail and daily-total rows
 * in the database and rebuilds the totals. Later loads read the stored totals on a background
 * thread. Both paths end by posting a message to mHandler, which updates the list, the empty-state
 * image, the refresh header and the progress dialog. A per-month AppConfig flag records whether
 * the web fetch is still needed, and a header pull sets it again.
 */
package com.zalvilix.app360.ui.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalvilix.app360.MainPedoMeterActivity;
import com.zalvilix.app360.PedometerDataActivity;
import com.zalvilix.app360.adapter.PedometerListAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.data.db.MyPedometerSum;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.CustomTopDateView;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.BounceListView;
import com.zalvilix.lib.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;

@SuppressLint("ViewConstructor")
public class PedometerDateView extends LinearLayout implements CustomTopDateView.OnLeftButtonListener, CustomTopDateView.OnRightButtonListener, CustomTopDateView.OnCenterButtonListener,
AsyncRequest, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	//AsyncRequest参数变量
	private static final String REQUEST_GET_PEDOMETER_DATA = "request_get_pedometer_data";
	/**
	 * Message codes for mHandler: a list of daily totals is ready, or the web request failed.
	 */
	private static final int MSG_GET_PEDOMETER_DATA_SUCCESS = 100;
	private static final int MSG_CHECK_NETWORK = 200;
	
	/**
	 * Host activity, used as the context, for progress dialogs and for animated navigation.
	 */
	private PedometerDataActivity currentContext = null;
	private BounceListView listView;
	private CustomTopDateView dateView;//日期
	private ImageButton noDataImage = null;
	private PullToRefreshView mPullToRefreshView;//上下刷新控件

	public PedometerDateView(PedometerDataActivity context){
		super(context);
		currentContext = context;
		LayoutInflater.from(context).inflate(R.layout.pedometer_data_view, this, true);
		init();
	}
	/**
	 * @describe 初始化界面控件和信息
	 * 
	 */
	public void init(){
		noDataImage = (ImageButton) findViewById(R.id.noDataImage);
		noDataImage.setOnClickListener(new MyViewOnclickListener());
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pedometer_data_view_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		listView = (BounceListView) findViewById(R.id.pedometer_data_listview);
		dateView = (CustomTopDateView) findViewById(R.id.pedometerData_dateView);
		dateView.setOnLeftButtonListener(this);
		dateView.setOnRightButtonListener(this);
		dateView.setOnCenterButtonListener(this);
		dateView.initCenterTitle(DateType.YEAR_MONTH);
		// Runs from the constructor; mHandler is already set because field initializers run before
		// the constructor body.
		updateData();
	}
	/**
	 * @describe 更新界面数据，如果是首次进入此界面，则连接网络获取数据，否则从数据库获取
	 * 
	 */
	private void updateData(){
		String uid = LoginUtil.getLoginUid(currentContext);
		boolean  isFirstGetData = AppConfig.getConfigBoolean(getPedometerKey(), true);
		// The web path needs both a non-empty uid and the month's flag, which defaults to true
		// when it was never set; otherwise stored totals are read, even for a month never fetched.
		if(!StringUtilBase.stringIsEmpty(uid) && isFirstGetData){//第一次获取数据
			currentContext.showProgressDialog(false);
			// Requests the range from the first day of the shown month to the first day of the
			// month given by opeCenterTitle(1).
			WebApi.getPedometerDataList(this, REQUEST_GET_PEDOMETER_DATA, uid, dateView.getCenterTitle() + "-01", dateView.opeCenterTitle(1) + "-01");
		}else{
			// Database reads run off the calling thread, and the result reaches the views through
			// mHandler.
			new Thread(new Runnable() {//不是第一次获取数据
				
				@Override
				public void run() {
					getDataByDb();
				}
			}).start();
		}
	}
	
	private void getDataByDb(){
		ArrayList<MyPedometerSum>pedometList = MyPedometerSum.getMyPedomterDataList(currentContext, dateView.getCenterTitle());
		// All view changes are left to the handler, which treats a null list and an empty one the
		// same way.
		mHandler.obtainMessage(MSG_GET_PEDOMETER_DATA_SUCCESS, pedometList).sendToTarget();
	}
	/**
	 * @describe 获取存放是否第一次 获取数据的key值	
	 * 
	 * @return 返回Key值字符串
	 */
	public String getPedometerKey(){
		// One flag per shown month: the key is the fixed prefix followed by the center title, so
		// each year-month is fetched from the web separately.
		return String.format("getPedometerDataFirst%s", dateView.getCenterTitle());
	}
	@Override
	public void RequestComplete(Object object, Object data) {
		ArrayList<MyPedometer> pedometerList = (ArrayList<MyPedometer>)data;
		// The month's detail rows are deleted before the response is checked, so a null or empty
		// response clears that month's stored details.
		MyPedometer.deleteMonthMyPedometer(currentContext, dateView.getCenterTitle());//删除当月数据
		if(pedometerList != null && pedometerList.size() > 0){
			MyPedometer.insertMyPedometerDataDetail(currentContext, pedometerList);
			// The flag is cleared only when records arrived, so a month with no records is
			// requested again on the next load.
			AppConfig.setConfig(getPedometerKey(), false);//设置第一次获取数据完成
		}
		// Totals are then rebuilt from whatever detail rows now remain for the month.
		MyPedometerSum.deleteMonthMyPedometerSum(currentContext, dateView.getCenterTitle());//删除当月数据汇总
		ArrayList<MyPedometerSum> myPedometerSumList = getMyPedometerSumList();
		mHandler.obtainMessage(MSG_GET_PEDOMETER_DATA_SUCCESS, myPedometerSumList).sendToTarget();
	}
	/**
	 * @describe 获取数据汇总列表，同时将数据汇总列表插入数据库中
	 * 
	 */
	private ArrayList<MyPedometerSum> getMyPedometerSumList(){
		ArrayList<MyPedometerSum> myPedometerSumList = new ArrayList<MyPedometerSum>();
		// Walks days 31 down to 1, so the list runs latest day first; each query key is the month
		// title, a dash and the two-digit day, and days with no detail rows get no total.
		for(int i = 31;i > 0;i--){
			ArrayList<MyPedometer> myPedometerList = MyPedometer.getMyPedomterDataList(currentContext, dateView.getCenterTitle() + "-" + formatTime(i));
			if(myPedometerList != null && myPedometerList.size() > 0){
				int size = myPedometerList.size();
				MyPedometerSum myPedometerSum = new MyPedometerSum();
				for(int j = 0;j < size; j++){
					// Every row overwrites uid, month and day, so the total keeps the last row's
					// uid; steps, calories, used time and completion are summed, e.g. rows of 1200
					// and 800 steps give stepSum 2000.
					myPedometerSum.uid = myPedometerList.get(j).uid;
					myPedometerSum.dateMonth = dateView.getCenterTitle();
					myPedometerSum.day = Integer.parseInt(formatTime(i));
					myPedometerSum.stepSum = myPedometerSum.stepSum + myPedometerList.get(j).steps;
					myPedometerSum.calorieSum = myPedometerSum.calorieSum + myPedometerList.get(j).calorie;
					myPedometerSum.usedTimeSum = myPedometerSum.usedTimeSum + myPedometerList.get(j).usedTime;
					myPedometerSum.completionSum = myPedometerSum.completionSum + myPedometerList.get(j).completion;
				}
				// Each day total is stored as soon as it is built; RequestComplete deleted the
				// month's old totals just before.
				MyPedometerSum.insertMyPedometerRecorder(currentContext, myPedometerSum);
				myPedometerSumList.add(myPedometerSum);
			}
		}
		return myPedometerSumList;
	}
	/**
	 * @describe 日期补零
	 * 
	 * @param t 整型天数
	 */
	private String formatTime(int t){
		// Pads days below ten: 7 gives 07, while 12 stays 12.
		return (t < 10)?("0" + t):("" + t);
	}
	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// Only the pedometer request is handled: the stored totals are read on the calling thread
		// and posted first, then the network message, so the handler runs them in that order.
		if(object.equals(REQUEST_GET_PEDOMETER_DATA)){
			getDataByDb();
			mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		}
	}
	@Override
	public void onCenterButtonSelected() {
		// All three date-bar buttons reload for the title the date bar shows when the callback
		// runs.
		updateData();
	}
	@Override
	public void onRightButtonSelected() {
		updateData();
	}
	@Override
	public void onLeftButtonSelected() {
		updateData();		
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){
		// Runs on the thread that constructed the view, so list and visibility updates happen
		// there whatever thread posted the message.
		public void handleMessage(Message msg){
			switch (msg.what) {
			case MSG_GET_PEDOMETER_DATA_SUCCESS:
				ArrayList<MyPedometerSum>pedometList = (ArrayList<MyPedometerSum>)msg.obj;
				updataImage(pedometList);
				// A non-empty list gets a fresh adapter and a timestamped refresh header; a null
				// or empty list keeps the old adapter and shows a no-data toast.
				if(pedometList != null && pedometList.size() > 0){
					PedometerListAdapter adapter = new PedometerListAdapter(currentContext, pedometList);
					listView.setAdapter(adapter);
					mPullToRefreshView.onHeaderRefreshComplete("更新于:"+new Date().toLocaleString());
				}else{
					mPullToRefreshView.onHeaderRefreshComplete();
					UIHelper.showToast(currentContext, R.string.no_data, Gravity.BOTTOM);
				}
				// The progress dialog is hidden on every result, including database loads that
				// never showed it.
				currentContext.hideProgressDialog(false,false);
				break;
			case MSG_CHECK_NETWORK:
				mPullToRefreshView.onHeaderRefreshComplete();
				currentContext.hideProgressDialog(false,false);
				UIHelper.showToast(currentContext,R.string.check_network_msg,Gravity.BOTTOM);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * @describe 根据数据集合是否为空显示背景图或列表
	 * 
	 * @param pedometList 数据集合列表
	 */
	private void updataImage(ArrayList<MyPedometerSum>pedometList){
		// Exactly one of the list container and the no-data image is visible after this call.
		if(pedometList != null && pedometList.size() > 0){
			this.mPullToRefreshView.setVisibility(android.view.View.VISIBLE);
			this.noDataImage.setVisibility(android.view.View.GONE);
		}else{
			this.mPullToRefreshView.setVisibility(android.view.View.GONE);
			this.noDataImage.setVisibility(android.view.View.VISIBLE);
		}
	}

	/**
	 * @describe view 点击事件监听器类
	 */
	class MyViewOnclickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Intent intent = null;
			switch (id) {
			case R.id.noDataImage:
				// Tapping the no-data image opens the pedometer screen.
				intent = new Intent(currentContext, MainPedoMeterActivity.class);
				break;
			default:
				break;
			}
			if(intent != null)
				currentContext.startActivityAnim(intent,com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Setting the flag back to true makes updateData fetch from the web again, as long as a
		// user is logged in.
		AppConfig.setConfig(getPedometerKey(), true);//重新从网络获取数据
		updateData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// There is no paging: a footer pull only shows a no-more-data toast and ends the footer
		// refresh.
		UIHelper.showToast(currentContext, R.string.no_more_data, Gravity.CENTER);
		mPullToRefreshView.onFooterRefreshComplete();
	}
}
