/*
 * Shows a pedometer screen whose numbers come from StepService. The start/stop button starts and
 * binds the service, and the connection registers a callback. That callback stores the step,
 * distance and calorie values and posts MSG_UPDATE_VIEW to mHandler, which redraws the views and
 * keeps a 500 ms elapsed-time tick running. Run state is shared with the service and across
 * launches through the AppConfig keys pedometer_isService, pedometer_endNormal and
 * pedometer_startTime; onCreate uses them to close a run left over from an earlier day, and
 * onResume rereads them before binding. When the service reports saved data, today's first record
 * is posted through WebApi, and RequestComplete or RequestError answers with a success or fail
 * message to the handler.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.data.db.MyPedometerSum;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.service.StepService;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.AudioManager;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.Utils;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.widget.ProgressWheel;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class MainPedoMeterActivity extends BaseActivity implements AsyncRequest, TopBar.OnTopbarLeftButtonListener {


	/**
	 * Prefixes the log tag and the text of every debug toast.
	 */
	public static final String TAG_VER = "v0729-";
	
	private static final String TAG = TAG_VER + "pedo-main";
	/**
	 * Static, so a mode switched on by the hidden tap counter lasts for the whole process;
	 * onCreate reloads it from pedometer_debugMode with 1 as default, and it is passed to
	 * Utils.output everywhere except the call in startTimer.
	 */
	public static int mOutputMode = 1;

	private TextView mTimeTextView;// 时间
	private TextView mDateTextView;// 日期
	
	private TextView mStepTextView;// 步数
	private TextView mMeterTextView;// 米数（距离）
	private TextView mCalorTextView;// 大卡（热量）
	private Button mStopButton;// 启动/停止按钮
	// 计划相关的
	private TextView mPlanValueTextView;// 计划值
	private ProgressWheel mProgressWheel;

	private ImageView mImageStep;
	private ImageView mImageMeter;
	private ImageView mImageCalor;
	
	/**
	 * Elapsed-realtime stamp of the last timer tick; startTimer compares against it to tell a live
	 * tick chain from a stale flag.
	 */
	private long mLastTimerStamp;

	/**
	 * Taps on the distance icon; reset in onPause and whenever the count passes 20.
	 */
	private int mDebugCount = 0;
	
	/**
	 * Code in JsonResult that counts as an accepted upload.
	 */
	private final int CODE_UPDATE_SUCCESS = 1;
	
	/**
	 * Tag handed to WebApi and matched in RequestComplete and RequestError, so replies carrying
	 * other tags are ignored.
	 */
	private final String SYNC_DATA = "sync_data";

	/*----------------------------------- 类变量 --------------------------------------*/
	private final int MSG_UPDATE_TIMER = 4;
	private final int MSG_UPDATE_VIEW = 7;
	private final int MSG_SYNC_DATA = 8; /*!< Service通知数据已保存，需同步			*/
	
	private final int MSG_SYNC_SUCCESS = 9;
	private final int MSG_SYNC_FAIL = 10;

	/**
	 * Last values from the service callback; shown only while mIsServices is true.
	 */
	private int mStepValue = 0; /*!< 步数值				*/
	private int mDistanceValue = 0;/*!< 距离值（米）				*/
	private int mCaloriesValue = 0;/*!< 大卡(热量)值					*/
	private int mPlanValue = 0;/*!<计划值*/
	
	/**
	 * True while each timer tick should repost itself; stopTimer only clears it, and the next tick
	 * then does not repost.
	 */
	private boolean mIsTimer = false;

	/**
	 * Set true only in onServiceConnected and cleared only by a successful unbind; it keeps bind
	 * and unbind from running twice.
	 */
	private boolean mIsBind   = false;/*!< 是否绑定了										*/
	/**
	 * Local view of whether a run is active; reread from pedometer_isService on each resume and
	 * flipped by the start/stop button before the service confirms.
	 */
	private boolean mIsServices = false; /*!< 是否开启了服务										*/

	/**
	 * Today's calorie total on the progress wheel: mBaseCalor plus the service's current calorie
	 * value.
	 */
	private int mCaloriesValueSum = 0;/*!< 当日热量汇总值					*/
	/**
	 * Calories already stored for today in the monthly sum table, loaded by restoreValues.
	 */
	private int mBaseCalor = 0;/*!< 当日初始热量值					*/
	private StepService mService = null;
	/**
	 * Gate checked by mHandler and by the step callback; while it is false, every message except
	 * sync results is dropped.
	 */
	private boolean mIsOnResume = false;
	
	/**
	 * Opened once in onCreate and passed to most Utils.output calls from this instance.
	 */
	private FileOutputStream mFileOutputStream = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFileOutputStream = Utils.getFileOutputStreamInstance(this);
		
		// Read before any output, so the first log line already uses the saved mode.
		mOutputMode = AppConfig.getConfigInt("pedometer_debugMode", 1);
		Utils.output(mFileOutputStream, mOutputMode, TAG, "onCreate");
		
		setContentView(R.layout.main_pedometer_activity);
		
		mIsOnResume = false;	/// 一开始，没有resumde状态
		mIsTimer = false;/// 一开始定时器也是关闭的
		
		mIsBind = false;// 默认是没有绑定的
		mIsServices = false;/// 默认是没有启动服务的
		initView();
		
		
		AudioManager.getInstance(this).stopVoicePrompt();
		
		/// 在进入该activity之前，是否启动服务且该服务非正常停止的
		// 可能启动服务后，android内存不够或者被杀死（或者自动停止等），需要复原服务

		boolean normalEnd = AppConfig.getConfigBoolean("pedometer_endNormal", true);
		// endNormal false with isService true means a run was connected (onServiceConnected clears
		// the flag) but was neither stopped normally nor reset by an idle resume, so the process
		// ended in the middle of a run.
		boolean isServices = AppConfig.getConfigBoolean("pedometer_isService", false);
		Utils.output(Utils.getFileOutputStreamInstance(this), mOutputMode, TAG, "normalEnd:" + normalEnd + " isServices:" + isServices);
		
		if(normalEnd==false && isServices)
		{
			/// 非正常退出，就需要恢复一下哦
			StepService.cancleAutoRestartAlarm(this);/// 清除自己的定时器
			
			long startTime = AppConfig.getConfigLong("pedometer_startTime", 0);
				
			/// 看今天是不是与startTime在同一天
			Calendar cal = Calendar.getInstance();
			// The year times 1000 plus the day of year gives an ordered day key; since the day of
			// year is at most 366, a plain integer compare decides which day is earlier.
			int today = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
	        cal.setTimeInMillis(startTime);
	        int startDay = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);

			Utils.output(Utils.getFileOutputStreamInstance(this), mOutputMode, TAG,  "today:" + today + " startDay:" + startDay);
		
			// Year and day of year are compared; for example a start on 31 December seen again on
			// 1 January closes the old run.
			if(startDay<today)
			{
				// 如果不是同一天，就可能在今天凌晨被杀掉的
				// 需要保存数据
				cal.set(Calendar.HOUR_OF_DAY, 23);
		        cal.set(Calendar.MINUTE, 59);
		        cal.set(Calendar.SECOND, 0);
		        long yestodayTime = cal.getTimeInMillis();
		        AppConfig.setConfig("pedometer_endTime", yestodayTime);
				
		        /// 不让它在保存数据
		        AppConfig.setConfig("pedometer_isService", false);

				// pedometer_isService was cleared first, so the following onResume treats the
				// service as stopped; cal, now at the end of the start day, is passed for the
				// save.
				StepService.saveDataToDb(this, cal);
			}
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		mIsOnResume = true;
		Utils.output(mFileOutputStream, mOutputMode, TAG, "onResume");
		
		// Loads the base calories and the plan before the run state is decided; restoreValues
		// reads pedometer_isService itself, so its sum follows the stored flag and not
		// mIsServices.
		restoreValues();
		
		// 每次从其他activity切换回来时，都要重新获取其运行状态哦
		mIsServices = AppConfig.getConfigBoolean("pedometer_isService", false);
		Utils.output(mFileOutputStream, mOutputMode, TAG, "isServices:" +  mIsServices);
		
		// Binding restores the callback and the timer resumes the elapsed clock; the callback only
		// starts delivering after the connection arrives.
		if(mIsServices)
		{
			bindStepService();
			
			startTimer();
		}
		else
		{
			/// 服务未启动的时候，初始化一下这个。防止之前异常终止了
			AppConfig.setConfig("pedometer_endNormal", true);
			boolean normalEnd = AppConfig.getConfigBoolean("pedometer_endNormal", true);
			Utils.output(mFileOutputStream, mOutputMode, TAG, "read normalEnd:" + normalEnd);
		}
		
		// Posted after the state is known so that the first redraw shows running or idle
		// correctly; the looper handles it after onResume returns.
		mHandler.sendEmptyMessage(MSG_UPDATE_VIEW);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mIsOnResume = false;
		Utils.output(mFileOutputStream, mOutputMode, TAG, "onPause");

		// Only clears mIsTimer; a tick that is still pending is dropped by the handler's resume
		// check.
		stopTimer();
		
		mDebugCount = 0;
		
		// Only unbinds; stopStepService is called only from the stop button, through myStop.
		if (mIsServices) 
		{
			unbindStepService();
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Utils.output(mFileOutputStream, mOutputMode, TAG, "onDestroy");
	}


	/**
	 * 界面初始化
	 */
	private void initView() {
		TopBar topbar = (TopBar) findViewById(R.id.pedometerTopBar);
		topbar.setTopbarTitle(R.string.main_sport_manage_title);
		topbar.setOnTopbarLeftButtonListener(this);// 设置左边按钮的监听器
		topbar.setLeftButton(R.drawable.back_selector);// 设置左边按钮的样式

		///  设置UI头部时间、日期
		TextView dataTextView = (TextView) findViewById(R.id.text_pedometerData);
		mDateTextView = (TextView) findViewById(R.id.text_pedometerDate);
		
		/// 目标
		TextView planTextView = (TextView) findViewById(R.id.text_pedometerPlan);

		mStopButton = (Button) findViewById(R.id.button_on_off);

		mStepTextView = (TextView) findViewById(R.id.text_stepValue);// 步数
		mMeterTextView = (TextView) findViewById(R.id.text_meterValue);// 米数（距离）
		mCalorTextView = (TextView) findViewById(R.id.text_calorValue);// 大卡（热量）
		mTimeTextView = (TextView) findViewById(R.id.text_time);// 时间

		mPlanValueTextView = (TextView) findViewById(R.id.planValue);
		
		mImageStep = (ImageView) findViewById(R.id.image_step);
		mImageCalor = (ImageView) findViewById(R.id.image_calor);
		mImageMeter = (ImageView) findViewById(R.id.image_meter);
		
		mDebugCount = 0;
		// Hidden switch: taps 11 to 20 each store or confirm mode 2 with a toast, and tap 21
		// stores mode 3 and resets the count; the stored value is reloaded by the next onCreate.
		mImageMeter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDebugCount++;
				if( mDebugCount > 10) {
					if( mOutputMode == 2) {
						UIHelper.showToast(MainPedoMeterActivity.this, TAG_VER + "FILE MODE ALREADY ENABLED", Gravity.CENTER);
					} else {
						mOutputMode = 2;
						AppConfig.setConfig("pedometer_debugMode", mOutputMode);
						UIHelper.showToast(MainPedoMeterActivity.this, TAG_VER + "FILE MODE ENABLED !!!", Gravity.CENTER);
					}
				}
				
				if( mDebugCount > 20) {
					mOutputMode = 3;
					AppConfig.setConfig("pedometer_debugMode", mOutputMode);
					UIHelper.showToast(MainPedoMeterActivity.this, TAG_VER + "ALL MODE ENABLED !!!", Gravity.CENTER);
					mDebugCount = 0;
				}
			}
		});
		
		mProgressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
		
		


		// Each view gets its own listener instance, and onClick branches on the view id.
		dataTextView.setOnClickListener(new MyViewOnclicklistener());
		planTextView.setOnClickListener(new MyViewOnclicklistener());
		mStopButton.setOnClickListener(new MyViewOnclicklistener());
	}

	/**
	 * 定时进行内部消息传递
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() 
	{
		@SuppressLint("DefaultLocale")
		public void handleMessage(Message msg) 
		{
			// Every message except sync results, including timer ticks, is dropped while paused; this
			// is also what ends the 500 ms timer chain after onPause.
			if( mIsOnResume == false && msg.what != MSG_SYNC_SUCCESS && msg.what != MSG_SYNC_FAIL) {
				Utils.output(mFileOutputStream, mOutputMode, TAG, "handleMessage not onresume");
			
				return;
			}
			
			switch (msg.what) {

				case MSG_UPDATE_TIMER:
					if(mIsTimer)
					{
						// Wall-clock time since pedometer_startTime; for example 3725000 ms gives
						// 3725 s, 62 min and 1 h, shown as 01:02:05.
						long startTime = AppConfig.getConfigLong("pedometer_startTime", 0);// 读取开始时间
						// 统计耗时
						int second = (int) ((DateUtilBase.getNowTimeInMillis() - startTime) / 1000);
						int min = second / 60;
						int hour = min / 60;
	
						String strTime = String.format("%02d:%02d:%02d", hour, min % 60, second % 60);// 以时间格式设置
						mTimeTextView.setText(strTime);
	
						// Reposting keeps the chain going; the stamp taken next lets startTimer
						// see that a chain is live.
						mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, 500);
						
						mLastTimerStamp = SystemClock.elapsedRealtime();
					}
					break;
				case MSG_UPDATE_VIEW:
					Utils.output(mFileOutputStream, mOutputMode, TAG, "handleMessage MSG_UPDATE_VIEW isServices:" + mIsServices);
					
					// 修改背景图片和数据
					if (!mIsServices) { // 如果没运行，即数据为0
						// 用于初始化页面显示
						mImageStep.setImageDrawable(getResources().getDrawable(R.drawable.pedometer_step_p));
						mImageMeter.setImageDrawable(getResources().getDrawable(R.drawable.pedometer_meter_p));
						mImageCalor.setImageDrawable(getResources().getDrawable( R.drawable.pedometer_calor_p));
						mStopButton.setText("开始");
						mTimeTextView.setText(String.format("%02d:%02d:%02d", 0, 0, 0));// 显示时间

						mMeterTextView.setText(String.format("%d米", 0));
						mStepTextView.setText(String.format("%d步", 0));
						mCalorTextView.setText(String.format("%d大卡", 0));
						
						stopTimer();
					} else {
						mImageStep.setImageDrawable(getResources().getDrawable( R.drawable.bushu));
						mImageMeter.setImageDrawable(getResources().getDrawable( R.drawable.mishu));
						mImageCalor.setImageDrawable(getResources().getDrawable( R.drawable.reliang));
						mStopButton.setText("停止");
						
						mMeterTextView.setText(String.format("%d米", mDistanceValue));
						mStepTextView.setText(String.format("%d步", mStepValue));
						mCalorTextView.setText(String.format("%d大卡", mCaloriesValue));
						
						// Called on every running redraw; the 2 s stamp check in startTimer keeps
						// this from starting a second chain.
						startTimer();
					
					}
					
					/// 刷新日期（因为可能0点已经过了，一定要显示最新哦）
					String currtentDate = DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd");  // 获取当前日期
					mDateTextView.setText(currtentDate);
					
					/// 显示计划值
					mPlanValueTextView.setText(String.valueOf(mPlanValue));
					
					/// 进度条控制
					mProgressWheel.setText(String.format("%d大卡", mCaloriesValueSum));
					// Progress is scaled to 360 units with integer math, for example 150 kcal of a
					// 600 plan gives 90; a total above the plan gives more than 360.
					mProgressWheel.setProgress(mCaloriesValueSum * 360 /mPlanValue);

					break;
				case MSG_SYNC_DATA:// Service通知数据已保存
				{
					/// 取到今天的数据，再同步到服务端
					String time = DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd");// 获取当前时间
					// Queries by the current date, so a save reported after midnight syncs the new
					// day's list; only the first element is sent.
					ArrayList<MyPedometer> myPedometerArray = MyPedometer.getMyPedomterTodayDataList(MainPedoMeterActivity.this, time);
					
					if(myPedometerArray==null || myPedometerArray.size()==0)
					{
						Utils.output(mFileOutputStream, mOutputMode, TAG, "handleMessage sync data is null");
						break;
					}
	
					MyPedometer myPedometer = myPedometerArray.get(0);
					startSyncDataThread(myPedometer);

				} break;
				
				case MSG_SYNC_SUCCESS:
					UIHelper.showToast(MainPedoMeterActivity.this, R.string.app_update_data_success, Gravity.BOTTOM);
					// Sync results pass the resume gate, so the dialog opened by
					// startSyncDataThread is closed even if the screen was paused in between.
					hideProgressDialog(false, false);	/// 不用打断操作
					break;
					
				case MSG_SYNC_FAIL:
					UIHelper.showToast(MainPedoMeterActivity.this, R.string.app_update_data_fail, Gravity.BOTTOM);
					hideProgressDialog(false, false);	/// 不用打断操作
					break;
				default:
					super.handleMessage(msg);
					
				}
			}
	};

	private void startTimer()
	{
		// A set flag whose last tick is under 2000 ms old means a live chain, so nothing is
		// posted; an older stamp, for example a diff of 5000, counts as a dead chain and a new
		// tick is posted.
		if(mIsTimer)
		{
			long diff = SystemClock.elapsedRealtime() - mLastTimerStamp;
			Utils.output(mFileOutputStream, 1, TAG, "diff:" + diff);	/// 走这里味道不正常啊
			if( diff < 2000) {
				return;
			}
			Utils.output(mFileOutputStream, mOutputMode, TAG, "diff more than 2sec");	/// 走这里味道不正常啊
		}
		
		Utils.output(mFileOutputStream, mOutputMode, TAG, "startTimer isTimer:" + mIsTimer);
		
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, 500);
		mIsTimer = true;
	}
	
	private void stopTimer()
	{
		if(mIsTimer)
		{
			Utils.output(mFileOutputStream, mOutputMode, TAG, "stopTimer isTimer:" + mIsTimer);
			
			mIsTimer = false;
		}
	}
	
	/**
	 * 开启计步服务 
	 */
	private void startStepService() 
	{
		Utils.output(mFileOutputStream, mOutputMode, TAG, "startStepService");
		
		Intent intent = new Intent(this, StepService.class);
		// Started separately from binding, so the run goes on after unbindStepService in onPause.
		startService(intent);
	}

	/**
	 * 停止计步服务
	 */
	private void stopStepService() 
	{
		Utils.output(mFileOutputStream, mOutputMode, TAG, "stopStepService");
		
		/// 标记一下，这次是正常停止的	
		AppConfig.setConfig("pedometer_endNormal", true);
		boolean normalEnd = AppConfig.getConfigBoolean("pedometer_endNormal", true);
		Utils.output(mFileOutputStream, mOutputMode, TAG, "read normalEnd:" + normalEnd);
		
		Intent intent = new Intent(this, StepService.class);
		stopService(intent);
	}

	/**
	 * 绑定计步服务
	 */
	private void bindStepService()
	{
		Utils.output(mFileOutputStream, mOutputMode, TAG, "bindStepService isBind:" + mIsBind);
		
		if(!mIsBind)
		{
			Intent intent = new Intent(this, StepService.class);
			// Bound through the application context, and unbindStepService uses the same context;
			// mIsBind stays false until onServiceConnected, so a second call before then binds
			// again.
			getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * 取消计步服务绑定
	 */
	private void unbindStepService() 
	{
		Utils.output(mFileOutputStream, mOutputMode, TAG, "unbindStepService isBind:" + mIsBind);
		
		if( !mIsBind) {
			return;
		}
		
		try 
		{
			// If this throws, the exception is logged and mIsBind stays true.
			getApplicationContext().unbindService(mConnection);
			mIsBind = false;
		} 
		catch(Exception e)
		{
			Utils.output(mFileOutputStream, mOutputMode, TAG, e.toString());
		}
	}
	

	private void restoreValues() 
	{
		/// 从当月的和数据里面取出当天的值
		MyPedometerSum pedometerSum = MyPedometerSum.getTodayPedometerSum(this, 
				DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()), "yyyy-MM"), DateUtilBase.getTadayOfMonth());  // 获取当前日期
		if(pedometerSum!=null)
		{
			mBaseCalor = pedometerSum.calorieSum;
		} else {
			mBaseCalor = 0;
		}

		/// 总热量 = 基础值 + 取得服务最后一次的热量
		mCaloriesValueSum = (AppConfig.getConfigBoolean("pedometer_isService", false) ? mCaloriesValue : 0) + mBaseCalor;
		
		/// 拿到当前的计划总值
		mPlanValue = PedometerPlanActivity.getSportConsume(this);
	}

	class MyViewOnclicklistener implements View.OnClickListener 
	{
		public void onClick(View v) 
		{
			Intent intent;
			int rid = v.getId();
			switch (rid) 
			{
				case R.id.text_pedometerData:
					Utils.output(mFileOutputStream, mOutputMode, TAG, "onClick pedometerData");
					
					intent = new Intent(MainPedoMeterActivity.this, PedometerDataActivity.class);
					startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
					break;
	
				case R.id.text_pedometerPlan:
					Utils.output(mFileOutputStream, mOutputMode, TAG, "onClick pedometerPlan");
					
					intent = new Intent(MainPedoMeterActivity.this, PedometerPlanActivity.class);
					startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
					break;

				case R.id.button_on_off:// 启动/停止运动
					Utils.output(mFileOutputStream, mOutputMode, TAG, "onClick start/stop");

					// The flag is flipped and the redraw posted before the service calls, so the
					// button label changes at once; on start the connection later sets mIsServices
					// true again.
					if (mIsServices) 
					{
						mIsServices = false;
						mHandler.sendEmptyMessage(MSG_UPDATE_VIEW);
						
						myStop();
					}
					else 
					{
						mIsServices = true;
						mHandler.sendEmptyMessage(MSG_UPDATE_VIEW);
						
						myStart();
					}
					break;
				default:
				break;
			}
		}
	}

	/**
	 * 启动服务、绑定服务
	 */
	public void myStart() 
	{
		// Start, then bind; the connection callback registers mCallback and clears
		// pedometer_endNormal.
		startStepService();
		bindStepService();
	}

	/**
	 * 停止服务、解绑服务
	 */
	public void myStop() 
	{
		// The timer and the binding are torn down before stopService, and stopStepService sets
		// pedometer_endNormal back to true.
		stopTimer();
		unbindStepService();
		stopStepService();
	}

	/**
	 * 计步服务连接，连接后注册回调以接收计步数据
	 */

	private ServiceConnection mConnection = new ServiceConnection() 
	{
		public void onServiceConnected(ComponentName className, IBinder service) 
		{
			Utils.output(mFileOutputStream, mOutputMode, TAG, "onServiceConnected isBind:" + mIsBind);
			
			/// 绑定并成功吧
			mIsServices = true;
			mIsBind = true;
			
			/// 服务连接就启动定时器
			startTimer();
			
			/// 标记进入服务
			AppConfig.setConfig("pedometer_endNormal", false);
			// From the write above until a normal stop, a process death makes the next onCreate
			// recover the run; the read only logs the stored value.
			boolean normalEnd = AppConfig.getConfigBoolean("pedometer_endNormal", true);
			Utils.output(mFileOutputStream, mOutputMode, TAG, "read normalEnd:" + normalEnd);
			
			// The cast expects the service's StepBinder; registering mCallback is how the values
			// reach this activity.
			mService = ((StepService.StepBinder) service).getService(); // 获取服务返回的Binder
			mService.registerCallback(mCallback); // 注册回调到服务里面
		}

		public void onServiceDisconnected(ComponentName className) 
		{
			Utils.output(mFileOutputStream, mOutputMode, TAG, "onServiceDisconnected");
			
			// Only mService is cleared; mIsBind and mIsServices keep their values.
			mService = null;
		}
	};

	private StepService.ICallback mCallback = new StepService.ICallback() 
	{
		// 定步服务有改变的时候，就调这个函数。
		
		public void stepsChanged(int step, int calor, int distance) 
		{
			Utils.output(mFileOutputStream, mOutputMode, TAG, "stepsChanged:" + step + " onResume:" + mIsOnResume + " handler:" + ( mHandler!=null ? "1" : "0"));
				
			mStepValue = step;
			mDistanceValue = distance;
			mCaloriesValue = calor;
			
			// A calor of 0 leaves the running sum as it is, so an empty callback does not reset
			// the wheel.
			if( calor>0) {
				/// 如果无效，就不修改
				mCaloriesValueSum = mBaseCalor + calor;
			}
			
			/// 发送更新视图消息
			if( mIsOnResume && mHandler!=null) {
				mHandler.removeMessages(MSG_UPDATE_VIEW);	/// 先把消息清空		（有时是异步操作的时候，可能产生的顺序就是反的）
				mHandler.sendEmptyMessage(MSG_UPDATE_VIEW);
			}
		}
		
		// 服务保存数据后回调，通知同步今天的数据
		public void notifyDataSaved() 
		{
			Utils.output(mFileOutputStream, mOutputMode, TAG, "dataSavedOk: onResume:" + mIsOnResume + " handler:" + ( mHandler!=null ? "1" : "0"));
			
			// Posted without the resume check; the handler drops MSG_SYNC_DATA while paused, so a
			// save reported then is not synced.
			mHandler.sendEmptyMessage(MSG_SYNC_DATA);
		}
	};
	
	private void startSyncDataThread(MyPedometer myPedometer) 
	{
		boolean login = LoginUtil.checkIsLogin(this);
		Utils.output(mFileOutputStream, mOutputMode, TAG, "sync data begin login:" + login);
		
		// When not logged in, nothing is posted and no dialog is shown.
		if(login==true)
		{
			showProgressDialog(false);
			WebApi.postUpdateSimpleData(myPedometer, this, SYNC_DATA);
		}
	}

	@Override
	public void RequestComplete(Object object, Object data) 
	{
		Utils.output(mFileOutputStream, mOutputMode, TAG, "RequestComplete");
		
		// Replies for other tags send no message.
		if(object.equals(SYNC_DATA))
		{
			JsonResult result = (JsonResult) data;
			// With a null result the fail message is sent.
			if(result!=null)
			{
				int code = result.code;
				
				Message msg = new Message();
				
				if(code==CODE_UPDATE_SUCCESS)
				{
					boolean syncFlag = false;
					try {
						// Any failure while reading timeFlag or updating the record leaves
						// syncFlag false, so code 1 can still end in the fail toast.
						long timeFlag = ((JSONObject)result.data).getLong("timeFlag");
						syncFlag = MyPedometer.updatePedometerSimpleUpdateState(this, timeFlag);
						Utils.output(mFileOutputStream, mOutputMode, TAG, "syncFlag:" + syncFlag);
					} catch (Exception e) {
						Utils.output(mFileOutputStream, mOutputMode, TAG, e.toString());
					}
					
					if(syncFlag) {
						msg.what = MSG_SYNC_SUCCESS;
					} else {
						msg.what = MSG_SYNC_FAIL;
					}
				} else {
					msg.what = MSG_SYNC_FAIL;
				}
				msg.arg1 = code;
				mHandler.sendMessage(msg);
			}
			else
			{
				mHandler.sendEmptyMessage(MSG_SYNC_FAIL);
			}
			
			Utils.output(mFileOutputStream, mOutputMode, TAG, "sync data end");
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) 
	{
		Utils.output(mFileOutputStream, mOutputMode, TAG, "RequestError");
		
		// A network error for the sync tag ends in the same fail message as a rejected reply.
		if(object.equals(SYNC_DATA))
		{
			Message msg = new Message();
			msg.what = MSG_SYNC_FAIL;
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	// 点击topbar左边按钮回调
	public void onTopbarLeftButtonSelected()
	{
		Utils.output(mFileOutputStream, mOutputMode, TAG, "onTopbarLeftButtonSelected");
		
		this.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void onBackPressed()
	{
		// The back key and the top bar button both finish with the same slide animation.
		this.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
