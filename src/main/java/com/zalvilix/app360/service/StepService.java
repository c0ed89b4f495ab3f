/*
 * Counts steps in a background service by feeding accelerometer readings into a StepDetector,
 * whose steps flow through a StepDisplayer into a listener that stores the running count in
 * AppConfig and forwards steps, calories and distance to a bound client's ICallback. The config
 * flag "pedometer_endNormal" links the lifecycle methods: onCreate uses it to choose between
 * starting a fresh session and resuming the saved count, and onDestroy uses it to choose between
 * saving the session and scheduling a restart alarm. saveDataToDb writes one session record, then
 * inserts or updates the summary row for that calendar day. A screen-off receiver re-registers the
 * sensor listener and takes a partial wake lock so counting can go on while the screen is off.
 */
package com.zalvilix.app360.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.zalvilix.app360.MainPedoMeterActivity;
import com.zalvilix.app360.PedometerPlanActivity;
import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.data.db.MyPedometerSum;
import com.zalvilix.app360.pedometer.StepDetector;
import com.zalvilix.app360.pedometer.StepDisplayer;
import com.zalvilix.app360.receiver.ListenerServiceReceiver;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.PedometerUtil;
import com.zalvilix.app360.utils.Utils;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.utils.DateUtilBase;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

public class StepService extends Service {
	private static final String VER = "v0729-";
	private static final String TAG = VER+"pedo-serv";

	/**
	 * Static so that the static saveDataToDb and cancleAutoRestartAlarm can log; both reload it
	 * from config first, while instance methods use the value read in onCreate.
	 */
	private static  int mOutputMode;
	private FileOutputStream mFileOutputStream = null;

	private NotificationManager mNotifi;
	
	public SQLiteDatabase mDatabase;
	private StepDetector mStepDetector;
	private SensorManager mSensorManager;

	private Sensor mSensor;
	private ICallback mCallback;
	private StepDisplayer mStepDisplayer; 
	
	private PowerManager.WakeLock mWakelock;
	
	/**
	 * Latest values pushed in by mStepListener.stepsChanged; passValue reads them to notify the
	 * callback.
	 */
	private int mSteps;
	private int mCalories;
	private int mDistance;
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		// onStart may run many times, so it fetches the log stream again and marks the service as
		// running on each start.
		mFileOutputStream = Utils.getFileOutputStreamInstance(this);
		Utils.output(mFileOutputStream,mOutputMode,TAG, "onStart");
		AppConfig.setConfig("pedometer_isService", true);
	}	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mOutputMode = AppConfig.getConfigInt("pedometer_debugMode", 1);
		// Defaults to true, so a first-ever start with no stored flag is treated as a fresh
		// session.
		boolean normalEnd = AppConfig.getConfigBoolean("pedometer_endNormal", true);
		mFileOutputStream = Utils.getFileOutputStreamInstance(this);
		Utils.output(mFileOutputStream,mOutputMode,TAG, "onCreate normalEnd:"+normalEnd);
		AppConfig.setConfig("pedometer_isService", true);
		
		mNotifi = (NotificationManager)this.getSystemService("notification");
		// mNotifi must be assigned before this call, because showNotification posts through it.
		showNotification();

        mStepDetector = new StepDetector();
		
        mSensorManager = (SensorManager) getSystemService("sensor");
        
        registerDetector();
      
        // mStepDisplayer is created here, so this call must come before the normalEnd branch
        // below, which calls setSteps on it.
        registerNotifier();
        
        //-- start velometer autosave alarm for cross-days value
        Utils.startCrossDayAlarmOfPedometer(this);
		
		//-- for screen off
		IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_OFF");
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(wakeReceiver, filter);
		
        // if normal end, reset the steps value
		if (normalEnd) {
			//-- set start time
			AppConfig.setConfig("pedometer_startTime", DateUtilBase.getNowTimeInMillis());
			// Clearing the flag marks the session as in progress: while it stays false, onDestroy
			// schedules a restart and the next onCreate resumes the saved count instead of
			// resetting it.
			AppConfig.setConfig("pedometer_endNormal", false);
			
			// A fresh session starts at zero with the detector's real flag cleared.
			mStepDisplayer.setSteps(0);
			mStepDetector.setReal(false);
		}else {
			//-- read last steps value
			int steps = AppConfig.getConfigInt("pedometer_savedStep", 0);
			Utils.output(mFileOutputStream,mOutputMode,TAG, "read steps:"+steps);
			mStepDisplayer.setSteps(steps);
			// The real flag is only set when the resumed count exceeds 9: for example, 10 saved
			// steps set it, while 9 leave the detector's default.
			if (steps > 9) {
				mStepDetector.setReal(true);
			}
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		boolean normalEnd = AppConfig.getConfigBoolean("pedometer_endNormal", true);
		Utils.output(mFileOutputStream,mOutputMode,TAG, "onDestroy normalEnd:"+normalEnd);
		if (!normalEnd) {//-- pedometer is not ended manully
			//start alarm,1s later restart service
			startAutoRestartAlarm(this);
		}else {//-- pedometer is ended manully
			
			// The end time must be stored before saveDataToDb runs, because it computes usedTime
			// as endTime minus startTime from config.
			AppConfig.setConfig("pedometer_endTime", DateUtilBase.getNowTimeInMillis());
			
			saveDataToDb(this,Calendar.getInstance());
			if(mCallback != null) {
				mCallback.notifyDataSaved();
			}
			if (mStepDisplayer != null) {
				mStepDisplayer.setSteps(0);
			}
			
		}
		unregisterReceiver(wakeReceiver);
		unregisterDetector();
		releaseWakeLock();
		// Uses the same id that showNotification posted with, so the ongoing notification is
		// removed.
		mNotifi.cancel(R.string.app_pedometer);
		AppConfig.setConfig("pedometer_isService", false);
	}
	
	/**
	 * Static, so it can run without a live service instance; the Calendar argument picks the day
	 * that the record and the summary row are filed under.
	 */
	public static void saveDataToDb(Context context,Calendar c) {
		mOutputMode = AppConfig.getConfigInt("pedometer_debugMode", 1);
        Utils.output(Utils.getFileOutputStreamInstance(context), mOutputMode, TAG, "saveDataToDb step 0");
        
        MyPedometer pedometerDatas = new MyPedometer();
        pedometerDatas.uid = LoginUtil.getLoginUid(context);
        pedometerDatas.startTime = AppConfig.getConfigLong("pedometer_startTime", 0L);
        pedometerDatas.endTime = AppConfig.getConfigLong("pedometer_endTime", 0L);
        // For example, start 1000 and end 61000 give 60000 ms; a missing start defaults to 0,
        // which makes usedTime equal to the end time.
        pedometerDatas.usedTime = AppConfig.getConfigLong("pedometer_endTime", 0L) - AppConfig.getConfigLong("pedometer_startTime", 0L);
        
    	//-- between the same day and the next day
    	MyPedometerSum todaySum = MyPedometerSum.getTodayPedometerSum(context, DateUtilBase.stringFromDate(new Date(c.getTimeInMillis()), "yyyy-MM"), c.get(Calendar.DAY_OF_MONTH));
    	int last_Sum_steps = 0;
    	int last_Sum_calories = 0;
    	long last_Sum_Time = 0;
    	if(todaySum != null) {
    		last_Sum_steps = todaySum.stepSum;
    		last_Sum_calories = todaySum.calorieSum;
    		last_Sum_Time = todaySum.usedTimeSum;
    	}
    	// Divisor for both completion percentages below, so it must be nonzero.
    	int caloriesBase = PedometerPlanActivity.getSportConsume(context);

    	//-- savedStep
		int savedStep = AppConfig.getConfigInt("pedometer_savedStep", 0);
		//-- savedCalor
		int savedCalor = (int) StepDisplayer.transToCalorValue(StepDisplayer.getBodyWeight(context), savedStep);
		//-- savedDistance
		int savedDistance = StepDisplayer.transToDistanceValue(StepDisplayer.getStepLength(context), savedStep);
		// Nothing is written when the session is worth less than 1 calorie, so neither the record
		// nor the summary changes.
		if (savedCalor < 1) {
			return ;
		}
        
        int todaySteps = 0;
        int todayCalories = savedCalor;
        long todayUsedTime = AppConfig.getConfigLong("pedometer_endTime", 0L) - AppConfig.getConfigLong("pedometer_startTime", 0L);
        
        // Day totals add this session to the earlier row: 500 saved steps plus 1200 already stored
        // gives 1700.
        todaySteps += savedStep + last_Sum_steps; 
        todayCalories += last_Sum_calories; 
        todayUsedTime += last_Sum_Time; 
        
    	pedometerDatas.steps = savedStep;
    	pedometerDatas.distance = savedDistance;
    	pedometerDatas.calorie = savedCalor;
        // Integer percentage: 150 calories against a base of 300 gives 50; any fraction is
        // truncated.
        pedometerDatas.completion = pedometerDatas.calorie * 100 / caloriesBase;
        pedometerDatas.updateState = 10;
        pedometerDatas.dateStr = DateUtilBase.stringFromDate(new Date(c.getTimeInMillis()), "yyyy-MM-dd");
        pedometerDatas.timeFlag = c.getTimeInMillis();
        pedometerDatas.calorieSum = last_Sum_calories + pedometerDatas.calorie;
        pedometerDatas.calorieBase = Integer.valueOf(PedometerUtil.getPedometerInfo(context).baseConsume);
        pedometerDatas.caloriePlan = Integer.valueOf(PedometerUtil.getPedometerInfo(context).sportEveryDay);
        
        boolean saveStep1 = MyPedometer.insertMyPedometerRecorder(context,pedometerDatas);
        Utils.output(Utils.getFileOutputStreamInstance(context), mOutputMode, TAG, "saveDataToDb saveStep1:"+saveStep1);
        
        //-- for month summary
        MyPedometerSum sum = new MyPedometerSum();
        sum.uid = LoginUtil.getLoginUid(context);
        sum.dateMonth = DateUtilBase.stringFromDate(new Date(c.getTimeInMillis()), "yyyy-MM");
        sum.day = c.get(Calendar.DAY_OF_MONTH);
        sum.stepSum = todaySteps;
        sum.calorieSum = todayCalories;
        sum.usedTimeSum = todayUsedTime;
        // Unlike completion above, this percentage covers the whole day's calories, not just this
        // session.
        sum.completionSum = todayCalories * 100 / caloriesBase;
        
        //-- check data existed with cureent user&month&day
        boolean saveStep2 = false;
        // Decides between inserting a new row for this user, month and day and updating the
        // existing one with the combined totals.
        boolean isUpdated = MyPedometerSum.checkPedometByMonth(context, DateUtilBase.stringFromDate(new Date(c.getTimeInMillis()), "yyyy-MM"), c.get(Calendar.DAY_OF_MONTH));
        if (!isUpdated) {
        	if(todayCalories >= 1){
        		saveStep2 = MyPedometerSum.insertMyPedometerRecorder(context,sum);
        	}
        }else {
        	if(savedCalor >= 1){
        		saveStep2 = MyPedometerSum.updateMyPedometerDataSum(context, sum);
        	}
        }
        Utils.output(Utils.getFileOutputStreamInstance(context), mOutputMode, TAG, "saveDataToDb saveStep2:"+saveStep2);
	}
	
    /**
     * Creates the step displayer and attaches it to the detector.
     *
     */
    private void registerNotifier() {
		// Wires the chain detector → displayer → mStepListener, so each detected step reaches the
		// listener.
		Utils.output(mFileOutputStream,mOutputMode,TAG, "registerNotifier");
		mStepDisplayer = new StepDisplayer();
        mStepDisplayer.reloadSettings(this);
        mStepDisplayer.addListener(mStepListener);
        mStepDetector.addStepListener(mStepDisplayer);
	}

    /**
     * Registers the detector on the accelerometer.
     *
     */
	private void registerDetector() {
		Utils.output(mFileOutputStream,mOutputMode,TAG, "registerDetector");
        //获取传感器的类型，这里获取的是加速度传感器   
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(mStepDetector,
                mSensor,
                SensorManager.SENSOR_DELAY_GAME);
	}
	/**
	 *  Unregisters the detector from the sensor manager.
     *
     */
	private void unregisterDetector() {
		Utils.output(mFileOutputStream,mOutputMode,TAG, "unregisterDetector");
        // Guards against a null manager, since onDestroy also calls this method.
        if(mSensorManager !=null){
        	mSensorManager.unregisterListener(mStepDetector);        	
        }
		
	}
	
    @Override
	public IBinder onBind(Intent intent) {
    	Utils.output(mFileOutputStream,mOutputMode,TAG, "onBind");
    	// Binding also marks the service as running and hands back mBinder.
    	AppConfig.setConfig("pedometer_isService", true);
		return mBinder;
	}
    
    
    @Override
	public boolean onUnbind(Intent intent) {
    	Utils.output(mFileOutputStream,mOutputMode,TAG, "onUnbind");
		// Returning true asks the system to call onRebind, rather than onBind, when a client binds
		// again.
		return true;
	}
    
    @Override
	public void onRebind(Intent intent) {
    	Utils.output(mFileOutputStream,mOutputMode,TAG, "onRebind");
    	AppConfig.setConfig("pedometer_isService", true);
	}    	
    
    /**
     * Needs onCreate to have run, because it calls mStepDisplayer; it reloads the persisted count
     * so the displayer continues from the stored value.
     */
    public void registerCallback(ICallback cb) {
		Utils.output(mFileOutputStream,mOutputMode,TAG, "registerCallback");
    	mCallback = cb;
        
		//-- read last steps value
		int steps = AppConfig.getConfigInt("pedometer_savedStep", 0);
		Utils.output(mFileOutputStream,mOutputMode,TAG, "read steps:"+steps);
		mStepDisplayer.setSteps(steps);
		
    }


    private StepDisplayer.Listener mStepListener = new StepDisplayer.Listener() {
		@Override
		public void stepsChanged(int value, int calor, int distance) {
			Utils.output(mFileOutputStream,mOutputMode,TAG, "setp listen value:"+value);
			mSteps = value;
			mCalories = calor;
			mDistance = distance;
			
			//-- save to mSharedPreferences
			AppConfig.setConfig("pedometer_savedStep", mSteps);
			passValue();
		}
		@Override
		public void passValue() {
			// No client may be bound; steps are still counted and stored.
			if (mCallback != null) {
				mCallback.stepsChanged(mSteps,mCalories,mDistance);
			}
		}
    };

    //callback for the pedometer
    public interface ICallback {
    	void stepsChanged(int value,int calor,int distance);
    	void notifyDataSaved();
    }
	
    private final IBinder mBinder = new StepBinder();
    
    /**
     * Clients cast the binder to this class to reach the service directly, for example to call
     * registerCallback.
     */
    public class StepBinder extends Binder {
    	public StepService getService() {
            return StepService.this;
        }
    }

    private void showNotification() {
		//-- get info
		int resId = R.drawable.remind_pedometer;
		long tickerWhen = System.currentTimeMillis();
		String t_App = this.getResources().getString(R.string.app_pedometer);
		String t_Title = this.getResources().getString(R.string.pedometer_notif_title);
		String t_Info = this.getResources().getString(R.string.pedometer_notif_info);

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(resId, t_Title, tickerWhen);
        // FLAG_NO_CLEAR together with FLAG_ONGOING_EVENT keeps the user from swiping the
        // notification away while the service runs.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainPedoMeterActivity.class), 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, t_App, t_Info, contentIntent);
        // Send the notification.
        mNotifi.notify(R.string.app_pedometer, notification);
    }
    
    private void startAutoRestartAlarm(Context con) {
    	Utils.output(mFileOutputStream,mOutputMode,TAG, "startAutoRestartAlarm");
		// Create the Alarm
		AlarmManager alarm = (AlarmManager) getSystemService("alarm");
	
		// Intent broadcast to the restart receiver
		Intent intent = new Intent(this, ListenerServiceReceiver.class);
		intent.setAction("serviceAlarm");
		// Request code 0 and the "serviceAlarm" action must match cancleAutoRestartAlarm, so that
		// it builds an equal PendingIntent it can cancel.
		PendingIntent sender = PendingIntent.getBroadcast(con, 0, intent, 0);
	
		// Set the time to 1 second from now
		long sendTime = DateUtilBase.getNowTimeInMillis() + 1000;
		// RTC_WAKEUP fires at wall-clock time one second from now and wakes the device if it is
		// asleep.
		alarm.set(AlarmManager.RTC_WAKEUP, sendTime, sender);
	}

    public static void cancleAutoRestartAlarm(Context context) {

		mOutputMode = AppConfig.getConfigInt("pedometer_debugMode", 1);
		Utils.output(Utils.getFileOutputStreamInstance(context),mOutputMode,TAG, "cancelAutoRestartAlarm");
    	
		//-- cancel service alarm
    	AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
		
		Intent intent = new Intent(context, ListenerServiceReceiver.class);
		intent.setAction("serviceAlarm");
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		// AlarmManager matches the pending alarm by intent equality, so only an alarm set with the
		// same receiver and action is cancelled.
		alarmManager.cancel(sender);
	}
    
	private BroadcastReceiver wakeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.intent.action.SCREEN_OFF")){
				Utils.output(mFileOutputStream,mOutputMode,TAG, "ACTION_SCREEN_OFF");
				// stop step detector
				unregisterDetector();
				// start step detector again
				registerDetector();
				// acquire wakelock
				acquireWakeLock();
			}
		}
	};
    /**
     * Aquires the wake lock
     */
    private void acquireWakeLock() {
    	Utils.output(mFileOutputStream,mOutputMode,TAG, "acquireWakeLock");
    	// drop a lock still held from an earlier screen off
    	releaseWakeLock();
	    PowerManager pm = (PowerManager) getSystemService("power");
	    //获取电源管理器对象
	    mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "stepService");
	    mWakelock.acquire();
    }

    private void releaseWakeLock() {
    	// The isHeld check avoids releasing a lock that is no longer held; clearing the field lets
    	// the next acquire start from null.
    	if(mWakelock != null && mWakelock.isHeld()){
			Utils.output(mFileOutputStream,mOutputMode,TAG, "releaseWakeLock");
			mWakelock.release();
			mWakelock = null;
    	}
    }
}
