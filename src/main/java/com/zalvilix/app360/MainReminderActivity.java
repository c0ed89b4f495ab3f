/*
 * Shows the stored reminders in a list, creates five disabled default reminders on the first
 * launch, and keeps each reminder's next alarm for today registered with AlarmManager. onCreate
 * registers a content observer, creates the defaults and starts the first reloadReminderTask.
 * onResume posts a delayed reload, and the observer starts one only while the activity is in the
 * foreground. Each reload reads the reminders in the background and calls resetAllReminder, which
 * cancels every recorded alarm and then sets them again. mReloadReminderTask is non-null while a
 * reload is running, and every place that starts a reload checks it first, so only one reload runs
 * at a time.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvilix.app360.adapter.ReminderAdapter;
import com.zalvilix.app360.appwidget.ReminderWidgetProvider;
import com.zalvilix.app360.data.db.MyReminder;
import com.zalvilix.app360.data.db.MyReminderAlarm;
import com.zalvilix.app360.receiver.ReminderReceiver;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.widget.SlipButtonTwo;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.widget.MyDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class MainReminderActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener{
	
	private static final String TAG = "reminder2-main";
	
	private SlipButtonTwo slipswitch;	
	
	/**
	 * True from onResume until onPause. The observer checks it so a database change does not start
	 * a reload while the screen is hidden.
	 */
	private boolean mOnResume = false;
	
	/**
	 * Set from the "notify" extra. Both flags are read and reset only in onPostExecute, after the
	 * list is loaded, so the dialog or the edit screen works on fresh data.
	 */
	private boolean mNotify2HourReminderAdd = false;
	private boolean mNotifyMedicineReminderAdd = false;
	
	private ListView reminderListView;
	private ReminderAdapter mReminderAdapter;
	private ArrayList<MyReminder> mReminderList;
	
	/**
	 * Values stored under the "appReminderSoundType" key. Voice is shown as the switch checked.
	 */
	private static final int REMINDER_SOUND_TYPE_VOICE = 1;
	private static final int REMINDER_SOUND_TYPE_MUSIC = 2;
	
	/**
	 * Message that asks for a reload. A reload already running makes the message a no-op, so it is
	 * dropped rather than queued.
	 */
	private static final int MSG_UPDATE_REMINDER = 100;
	
	/**
	 * Non-null while a reload is running and reset to null in onPostExecute. Every start site
	 * checks it for null first.
	 */
	private reloadReminderTask mReloadReminderTask;
	
	private ReminderObserver mReminderObserver;
	
	/**
	 * Built while the activity is constructed, so handleMessage runs on the main thread. Access to
	 * mReloadReminderTask is therefore serialized with the other places that start a reload.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_UPDATE_REMINDER:
				if (mReloadReminderTask == null) {
					mReloadReminderTask = new reloadReminderTask();
					mReloadReminderTask.execute();
				}
				break;
			default:
				super.handleMessage(msg);
				break;							
			}
		};
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.main_reminder_activity);
        initView();
    }   
        
    private void initView(){
    	TopBar topbar = (TopBar)findViewById(R.id.reminderTopBar);
    	topbar.setTopbarTitle(R.string.main_reminder_manage_title);
    	topbar.setOnTopbarLeftButtonListener(this);
    	topbar.setLeftButton(R.drawable.back_selector);
    	slipswitch = (SlipButtonTwo) findViewById(R.id.reminder_way_switch);
    	slipswitch.SetOnChangedListener(myListenerSwitch);
    	
    	// Only "add_2hour" and "add_medicine" are recognized, compared without case. A missing,
    	// empty or other value leaves both flags false.
    	String notify = getIntent().getStringExtra("notify");
        LogUtilBase.LogD(TAG, "reminder main onCreate notify:" + notify);
        
        if(notify != null && notify.length() > 0) {
        	if(notify.equalsIgnoreCase("add_2hour")) {
        		mNotify2HourReminderAdd = true;
        	}
        	
        	if(notify.equalsIgnoreCase("add_medicine")) {
        		mNotifyMedicineReminderAdd = true;
        	}
        }

    	reminderListView = (ListView)findViewById(R.id.reminder_activity_listview);
        // The adapter keeps this list, and reloads change it in place. Every change must be
        // followed by notifyDataSetChanged.
        mReminderList = new ArrayList<MyReminder>();  
        mReminderAdapter = new ReminderAdapter(this, mReminderList);   
        reminderListView.setAdapter(mReminderAdapter);
        reminderListView.setOnItemClickListener(myOnItemClickListener);
    	
        // Voice is the default when no sound type has been saved yet.
        int mCurrentReminderAlarmSoundType = AppConfig.getConfigInt("appReminderSoundType", REMINDER_SOUND_TYPE_VOICE);
        if(mCurrentReminderAlarmSoundType == REMINDER_SOUND_TYPE_VOICE) {
        	slipswitch.setChecked(true);
        } else {
        	slipswitch.setChecked(false);
        }
        
        // The observer's Handler is made on the main thread, so onChange runs there. Passing true
        // also reports changes to URIs below CONTENT_URI_REMINDER.
        mReminderObserver = new ReminderObserver(new Handler());
        getContentResolver().registerContentObserver(MyReminder.CONTENT_URI_REMINDER, true, mReminderObserver) ;
        
        // The defaults are inserted here, before the first reload starts, so that reload can pick
        // them up. Any change notice they cause is ignored by the observer because mOnResume is
        // still false.
        boolean firstTime = AppConfig.getConfigBoolean("appReminderFirstTime", true);
        reminderFirstTime(firstTime);
        
        // On a new activity this starts the first load, which also sets the alarms again.
        if(mReloadReminderTask == null) {
			mReloadReminderTask = new reloadReminderTask();
			mReloadReminderTask.execute();
		}
    }
    
    @Override
    public void onResume() {
    	super.onResume(); 	
    	mOnResume = true;
    	LogUtilBase.LogD(TAG, "reminder activity onResume");
    	// The 100 ms delay goes through the handler's null check. If the reload from onCreate is
    	// still running, this request is dropped.
    	mHandler.sendEmptyMessageDelayed(MSG_UPDATE_REMINDER, 100);
    }
    
    @Override 
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);  
        
        // For "add_2hour" only the flag is set, and the dialog appears when the next reload
        // finishes, for example the one posted by onResume. "add_medicine" opens the first type 1
        // reminder of the list as it is now, and nothing opens if the list is empty.
        String notify = intent.getStringExtra("notify");
        LogUtilBase.LogD(TAG, "onNewIntent " + notify);
        
        if(notify != null && notify.length() > 0) {
        	if(notify.equalsIgnoreCase("add_2hour")) {
        		mNotify2HourReminderAdd = true;
        	}
        	
        	if(notify.equalsIgnoreCase("add_medicine")) {
        		for(int i=0; i<mReminderList.size(); i++) {
        			MyReminder r = mReminderList.get(i);
            		if(r.type == 1) {
            			startReminderEditActivity(r);
            			break;
            		}
            	}
        	}
        }

    }
    
    /**
     * Only the reminder id is passed. The edit screen finds the rest by that key.
     */
    private void startReminderEditActivity(MyReminder r) {
    	Intent reminderIntent = new Intent(this, ReminderEditActivity.class);
    	
		reminderIntent.putExtra("com.zalvilix.reminder.id", r.id);
		
		startActivityAnim(reminderIntent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }
    
    /**
     * Runs its body once: the flag is saved false only after all five inserts. Each default is
     * disabled, repeats on days 1 to 7, and sets one timemask bit per time slot it fills. Types
     * used are 0, 1, 2, 5 and 4.
     */
    private void reminderFirstTime(boolean firstTime) {
    	
		if(firstTime){
			
			//5个
			MyReminder bloodReminderInfo = new MyReminder();
			bloodReminderInfo.enable = 0; 
			bloodReminderInfo.name = getString(R.string.reminder_type_blood_default);
			bloodReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(bloodReminderInfo.repeat, 1); 
			bloodReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(bloodReminderInfo.repeat, 2); 
			bloodReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(bloodReminderInfo.repeat, 3); 
			bloodReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(bloodReminderInfo.repeat, 4); 
			bloodReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(bloodReminderInfo.repeat, 5); 
			bloodReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(bloodReminderInfo.repeat, 6); 
			bloodReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(bloodReminderInfo.repeat, 7);  
			// Times are seconds since midnight. For example 25200 = 7 × 3600, which is 07:00.
			bloodReminderInfo.time1 = 25200; //07:00 am  
			bloodReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(bloodReminderInfo.timemask, 1);
			bloodReminderInfo.time2 = 32400; //09:00 am
			bloodReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(bloodReminderInfo.timemask, 2);
			// 52200 = 14 × 3600 + 30 × 60, which is 14:30.
			bloodReminderInfo.time3 = 52200; //14:30 pm 
			bloodReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(bloodReminderInfo.timemask, 3);
			bloodReminderInfo.time4 = 73800; //20:30 pm  
			bloodReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(bloodReminderInfo.timemask, 4);
			bloodReminderInfo.time5 = 81000; //22:30 pm 
			bloodReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(bloodReminderInfo.timemask, 5);
			bloodReminderInfo.type = 0;
			MyReminder.insertReminder(this, bloodReminderInfo);
			
			//三个
			MyReminder medicineReminderInfo = new MyReminder();
			medicineReminderInfo.enable = 0; 
			medicineReminderInfo.name = getString(R.string.reminder_type_medicine_default);
			medicineReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(medicineReminderInfo.repeat, 1); 
			medicineReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(medicineReminderInfo.repeat, 2); 
			medicineReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(medicineReminderInfo.repeat, 3); 
			medicineReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(medicineReminderInfo.repeat, 4); 
			medicineReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(medicineReminderInfo.repeat, 5); 
			medicineReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(medicineReminderInfo.repeat, 6); 
			medicineReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(medicineReminderInfo.repeat, 7);
			medicineReminderInfo.time1 = 32400; //09:00 am 
			medicineReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(medicineReminderInfo.timemask, 1);
			medicineReminderInfo.time2 = 46800; //01:00 pm  
			medicineReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(medicineReminderInfo.timemask, 2);
			medicineReminderInfo.time3 = 72000; //20:00 pm   
			medicineReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(medicineReminderInfo.timemask, 3);
			// Type 1 is what the "add_medicine" handling searches for.
			medicineReminderInfo.type = 1;
			MyReminder.insertReminder(this, medicineReminderInfo);
			
			//两个
			MyReminder sportReminderInfo = new MyReminder();
			sportReminderInfo.enable = 0; 
			sportReminderInfo.name = getString(R.string.reminder_type_sport_default);
			sportReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(sportReminderInfo.repeat, 1); 
			sportReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(sportReminderInfo.repeat, 2); 
			sportReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(sportReminderInfo.repeat, 3); 
			sportReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(sportReminderInfo.repeat, 4); 
			sportReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(sportReminderInfo.repeat, 5); 
			sportReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(sportReminderInfo.repeat, 6); 
			sportReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(sportReminderInfo.repeat, 7);			
			sportReminderInfo.time1 = 23400; //06:30 am 
			sportReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(sportReminderInfo.timemask, 1);
			sportReminderInfo.time2 = 72000; //20:00 pm  
			sportReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(sportReminderInfo.timemask, 2);
			sportReminderInfo.type = 2;
			MyReminder.insertReminder(this, sportReminderInfo);
			
			//三个
			MyReminder foodReminderInfo = new MyReminder();
			foodReminderInfo.enable = 0; 
			foodReminderInfo.name = getString(R.string.reminder_type_food_default);
			foodReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(foodReminderInfo.repeat, 1); 
			foodReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(foodReminderInfo.repeat, 2); 
			foodReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(foodReminderInfo.repeat, 3); 
			foodReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(foodReminderInfo.repeat, 4); 
			foodReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(foodReminderInfo.repeat, 5); 
			foodReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(foodReminderInfo.repeat, 6); 
			foodReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(foodReminderInfo.repeat, 7);
			foodReminderInfo.time1 = 27000; //07:30 am 
			foodReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(foodReminderInfo.timemask, 1);
			foodReminderInfo.time2 = 43200; //12:00 pm 
			foodReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(foodReminderInfo.timemask, 2);
			foodReminderInfo.time3 = 64800; //18:00 pm  
			foodReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(foodReminderInfo.timemask, 3);
			foodReminderInfo.type = 5;
			MyReminder.insertReminder(this, foodReminderInfo);
			
			//三个
			MyReminder foodTwoHoursReminderInfo = new MyReminder();
			foodTwoHoursReminderInfo.enable = 0; 
			foodTwoHoursReminderInfo.name = getString(R.string.reminder_type_meal_after_default);
			foodTwoHoursReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(foodTwoHoursReminderInfo.repeat, 1); 
			foodTwoHoursReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(foodTwoHoursReminderInfo.repeat, 2); 
			foodTwoHoursReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(foodTwoHoursReminderInfo.repeat, 3); 
			foodTwoHoursReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(foodTwoHoursReminderInfo.repeat, 4); 
			foodTwoHoursReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(foodTwoHoursReminderInfo.repeat, 5); 
			foodTwoHoursReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(foodTwoHoursReminderInfo.repeat, 6); 
			foodTwoHoursReminderInfo.repeat = MyReminder.setRepeatMaskWithDayOfWeek(foodTwoHoursReminderInfo.repeat, 7);
			foodTwoHoursReminderInfo.time1 = 27000; //07:30 am 
			foodTwoHoursReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(foodTwoHoursReminderInfo.timemask, 1);
			foodTwoHoursReminderInfo.time2 = 43200; //12:00 pm 
			foodTwoHoursReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(foodTwoHoursReminderInfo.timemask, 2);
			foodTwoHoursReminderInfo.time3 = 64800; //18:00 pm 
			foodTwoHoursReminderInfo.timemask = MyReminder.setTimeMaskWithIndex(foodTwoHoursReminderInfo.timemask, 3);
			// Type 4 is the type show2HourDialog checks for and the type the two-hour button
			// inserts.
			foodTwoHoursReminderInfo.type = 4;
			MyReminder.insertReminder(this, foodTwoHoursReminderInfo);
			
			AppConfig.setConfig("appReminderFirstTime", false);
		}
	}
    
    AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {  
        @Override  
        public void onItemClick(AdapterView<?> parent, View view, int position,  
    			long id) {
        	// The guard stops an item click from indexing into an empty list.
        	if(mReminderList != null && mReminderList.size()>0) {
        		MyReminder r = mReminderList.get(position);
        		
        		startReminderEditActivity(r);
        	}
        }    	 
    };  
    
    
    /**
     * Runs on a new thread so the insert stays off the main thread. It adds an enabled type 4
     * reminder two hours from now, with timemask set directly to 2.
     */
    View.OnClickListener my2HourOnClickListener = new View.OnClickListener(){
		  public void onClick(View v) {
			  new Thread(new Runnable(){
		    		@Override
		    		public void run(){
		    			Calendar localCalendar = Calendar.getInstance();
		    			int hour = localCalendar.get(Calendar.HOUR_OF_DAY);
		    			int min = localCalendar.get(Calendar.MINUTE);
		    			
	    				MyReminder reminderInfo = new MyReminder();
	    				reminderInfo.enable = 1; 
	    				reminderInfo.name = getString(R.string.reminder_type_meal_after_default);
	    				reminderInfo.type = 4;
	    				// From 22:00 the target falls on the next day. The calendar is moved two
	    				// hours ahead to read that day's weekday, and repeat gets only that day's
	    				// bit. For example 23:10 gives (23 + 2) % 12 = 1, and time1 = 3600 + 600 =
	    				// 4200, which is 01:10.
	    				if(hour >= 22){
	    					localCalendar.add(Calendar.HOUR_OF_DAY, 2);
	    					int week = localCalendar.get(Calendar.DAY_OF_WEEK);
	    					// Resets the shared static mask before setting one day bit and reading
	    					// it back.
	    					MyReminder.mWeekRepeatMask = 0;
	    					MyReminder.setDayOfWeekMask(MyReminder.TransformFromDayOfWeekToIndex[week]);
	    					reminderInfo.repeat = MyReminder.mWeekRepeatMask;
	    					reminderInfo.time1 = (hour+2)%12*3600 + min * 60;							 
	    					reminderInfo.timemask = 2;
	    				}else{
	    					// Before 22:00 the time stays on the same day and repeat is 0. For
	    					// example 13:15 gives time1 = 15 × 3600 + 15 × 60 = 54900.
	    					reminderInfo.repeat = 0;
	    					reminderInfo.time1 = (hour+2)*3600 + min * 60;							 
	    					reminderInfo.timemask = 2;
	    				}		

	    				MyReminder.insertReminder(MainReminderActivity.this, reminderInfo);  
		    		}
		    	}).start();
			  
		  }
	};
	
	SlipButtonTwo.OnChangedListener myListenerSwitch = new SlipButtonTwo.OnChangedListener() {		 
		@Override
		public void OnChanged(boolean CheckState, final int bindDbId) {			
			new Thread(new Runnable(){
	    		@Override
	    		public void run(){
	    			synchronized (this) {
	    				return;
	    			}
	    		}
	    	}).start();				
		}
	};
	
	/**
	 * Fills its own list in doInBackground and copies it into mReminderList in onPostExecute. The
	 * adapter's list is therefore only changed on the main thread.
	 */
	private class reloadReminderTask extends AsyncTask<Void, Void, Object []> {
			
    	ArrayList<MyReminder> list = new ArrayList<MyReminder>();
		
		public reloadReminderTask(){			
			
		}
		
		@Override
		protected Object []doInBackground(Void... params) {
			LogUtilBase.LogD(TAG, "reloadReminderTask doInBackground begin");
			MyReminder.loadReminderFromDBForActivity(MainReminderActivity.this, list); 
			
	        // Alarms are set again on every reload, so a change made elsewhere in the database is
	        // registered once the list reloads.
	        resetAllReminder(MainReminderActivity.this);
	        
	        LogUtilBase.LogD(TAG, "reloadReminderTask doInBackground end");
			return new Object []{null};
		}

		@Override
		protected void onPostExecute(Object[] obj) {

			mReminderList.clear();
			for(int i=0; i<list.size(); i++) {
				MyReminder rs = list.get(i);
				mReminderList.add(rs);
			}
			
			LogUtilBase.LogD(TAG, "reloadReminderTask onPostExecute begin");
			LogUtilBase.LogD(TAG, "reloadReminderTask onPostExecute notify data");
			mReminderAdapter.notifyDataSetChanged();
			
			// The sound setting row becomes visible only after the first load completes.
			findViewById(R.id.alarm_sound_rl).setVisibility(View.VISIBLE);
			
			ReminderWidgetProvider.updateAllWidgets(MainReminderActivity.this);
			
			// Cleared before the flags are handled, so any later change notice or resume can start
			// a new reload.
			mReloadReminderTask = null;
			LogUtilBase.LogD(TAG, "reloadReminderTask onPostExecute end");
			
			// Handled after the copy, so show2HourDialog can see whether a type 4 reminder already
			// exists.
			if(mNotify2HourReminderAdd) {
				show2HourDialog();
				mNotify2HourReminderAdd = false;
			}
			
			// Opens the first type 1 reminder. If there is none, nothing opens, and the flag is
			// cleared either way.
			if(mNotifyMedicineReminderAdd){
				for(int i=0; i<mReminderList.size(); i++) {
        			MyReminder r = mReminderList.get(i);
            		if(r.type == 1) {
            			startReminderEditActivity(r);
            			break;
            		}
            	}
				mNotifyMedicineReminderAdd = false;
			}
		}
	}
	
    /**
     * Reloads only while resumed, but updates the home screen widgets on every change, even while
     * paused.
     */
    private class ReminderObserver extends ContentObserver {

        public ReminderObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange) {
           
        	LogUtilBase.LogD(TAG, "ReminderObserver onChange");
        	if(mOnResume && mReloadReminderTask == null) {
    			mReloadReminderTask = new reloadReminderTask();
    			mReloadReminderTask.execute();
        	}
        	
        	ReminderWidgetProvider.updateAllWidgets(MainReminderActivity.this);
        	
        }
    }

	@Override
	public void onTopbarLeftButtonSelected() {
		// The top bar back button and the system back key close the screen with the same slide
		// animation.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);		
	}
	
	public void onBackPressed(){	
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Changes made while paused do not start a reload here. The delayed reload posted by
		// onResume picks them up.
		mOnResume = false;
	}
	
	/**
	 * Unregistered before super.onDestroy so no change notice reaches a destroyed activity.
	 */
	public void onDestroy(){
		if (mReminderObserver != null) {
			getContentResolver().unregisterContentObserver(mReminderObserver);
			mReminderObserver = null;
		}
		super.onDestroy();		
	}	
	
	/**
	 * Static so it needs only a Context. In this class it runs on the reload task's background
	 * thread. It reads the time once, cancels all recorded alarms, and then turns each enabled
	 * reminder's remaining seconds into a clock time as an offset from now. setAlarm then keeps
	 * only times later today.
	 */
	public static void resetAllReminder(Context context){
		Calendar tempCal = Calendar.getInstance();
		long nowHour = tempCal.get(Calendar.HOUR_OF_DAY);
		long nowMin =  tempCal.get(Calendar.MINUTE);
		int nowDayOfWeek = tempCal.get(Calendar.DAY_OF_WEEK);
		LogUtilBase.LogD(TAG, "resetAllReminder clearAlarmset begin");
		clearAlarmset(context);
		LogUtilBase.LogD(TAG, "resetAllReminder clearAlarmset end");
		MyReminder[] reminderList = MyReminder.queryReminder(context);
		if(reminderList != null && reminderList.length > 0){
			for(int i =0 ;i<reminderList.length;i++){
				if(reminderList[i].enable != 0){
					long remainTime = MyReminder.findRemainTimeFromNow(reminderList[i], nowHour, nowMin, nowDayOfWeek) ;
					LogUtilBase.LogD(TAG, " remainTime:" + remainTime); 
					if(remainTime > 0){
						// For example, at 10:20 with remainTime 9000 (2 h 30 min), hourSet = 12
						// and minSet = 20 + 1800 / 60 = 50. Minutes are not wrapped: at 10:50 with
						// 1800 s left, minSet is 80. The lenient Calendar in setAlarm turns that
						// into 11:20.
						long hourSet = nowHour + remainTime / 3600;
						long minSet = nowMin + remainTime%3600 / 60;
						setAlarm(context,reminderList[i].type , reminderList[i].id,reminderList[i].name, hourSet, minSet);						
					}
				}
			}
		}
		LogUtilBase.LogD(TAG, "resetAllReminder set alarm end");
		// The daily "repeat_0" broadcast uses a fixed action and request code 0. Each call
		// therefore matches the same PendingIntent and replaces the earlier repeating alarm
		// instead of adding another.
		Intent intent = new Intent(context, ReminderReceiver.class);		
		intent.setAction("repeat_0");		
		PendingIntent repeatPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());  // 当前的毫秒时间	        
        // 下一个午夜 0 点
        cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.set(Calendar.MINUTE,0);
    	cal.set(Calendar.SECOND,0);
    	cal.set(Calendar.MILLISECOND,0);
    	// Setting today's 00:00 and then adding one day always gives the next midnight, even when
    	// called at 23:59.
    	cal.add(Calendar.DAY_OF_MONTH, 1);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);   	               

    	am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, repeatPendingIntent);
	}
	
    /**
     * Sets a one-shot wakeup alarm for hour:min today and records it in MyReminderAlarm, so
     * clearAlarmset can rebuild the same action later. All alarms share request code 0.
     * PendingIntents are told apart by action, and extras are ignored, so each distinct action is
     * a separate alarm.
     */
    private static void setAlarm(Context context,int type,int id ,String name,long hour,long min){
    	Calendar cal = Calendar.getInstance();
		int hourNow = cal.get(Calendar.HOUR_OF_DAY);
		int minNow = cal.get(Calendar.MINUTE);
		// Keeps only times up to 24:00. For example 23:30 is 84600 ≤ 86400 and passes, while 25:00
		// is 90000 and is skipped.
		if(60 * hour * 60 + 60 * min <= 24 * 60 * 60) {
			// Only times after the current minute pass. An alarm for the current minute is
			// skipped.
			if(!((hour < hourNow) || (hour == hourNow && min <= minNow))) {
				// An unknown type keeps "other", the same as type 3.
				String reminderType = "other";
				if(type == 4) {
					reminderType = "2hour";
				} else if(type == 0) {
					reminderType = "blood";
				} else if(type == 1) {
					reminderType = "medicine";
				} else if(type == 2) {
					reminderType = "sport";
				} else if(type == 5) {
					reminderType = "food";
				} else if(type == 3) {
					reminderType = "other";
				}
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); 	 
				
				Intent intent = new Intent(context, ReminderReceiver.class);	
				// Hour and min go into the action and the record unwrapped (for example "_10_80").
				// clearAlarmset builds the same string from the record, so cancellation still
				// matches.
				String sendReminderAction  = reminderType +"_" + id +"_" + hour + "_" + min;
			    intent.setAction(sendReminderAction);  											    
			    intent.putExtra("id", id);
			    intent.putExtra("name", name);
			    
			    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			    
			    cal.set(Calendar.HOUR_OF_DAY, (int)hour);
			    cal.set(Calendar.MINUTE,(int)min );
			    cal.set(Calendar.SECOND,0);
			    cal.set(Calendar.MILLISECOND,0);
			    alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
			    MyReminderAlarm alarmsetInfo = new MyReminderAlarm();
			    alarmsetInfo.name = name;
			    alarmsetInfo.type = reminderType;
			    alarmsetInfo.reminid = id;
			    // The date is read after the time fields are set, so it reflects any rollover,
			    // such as 24:00 becoming the next day.
			    alarmsetInfo.year = cal.get(Calendar.YEAR);
			    alarmsetInfo.month =  (cal.get(Calendar.MONTH) + 1); 
			    alarmsetInfo.day = cal.get(Calendar.DAY_OF_MONTH);
			    alarmsetInfo.hour = (int)hour;
			    alarmsetInfo.min = (int)min;
			    
			    MyReminderAlarm.insertAlarmset(context, alarmsetInfo);
			    
			    LogUtilBase.LogD(TAG, " set alarm action:" + sendReminderAction
						+ " hour:" + hour
						+ " min:" + min); 
			}
		}
    }
    /**
     * Rebuilds each recorded alarm's action from type, reminid, hour and min, cancels the matching
     * PendingIntent, and then deletes the record. The extras differ from those set in setAlarm,
     * but extras play no part in PendingIntent matching.
     */
    private static void clearAlarmset(Context context){
    	MyReminderAlarm[] alarmInfoList = MyReminderAlarm.queryAlarmset(context);
    	if(alarmInfoList != null && alarmInfoList.length > 0){
    		for(int i=0;i<alarmInfoList.length;i++){
    			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); 	 

				Intent intent = new Intent(context, ReminderReceiver.class);	
				String sendReminderAction  = alarmInfoList[i].type +"_" + alarmInfoList[i].reminid +"_" + alarmInfoList[i].hour + "_" + alarmInfoList[i].min;
			    intent.setAction(sendReminderAction);  			
				
			    intent.putExtra("id", alarmInfoList[i].id);
			    intent.putExtra("name", alarmInfoList[i].name);
			    
			    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			    alarmManager.cancel(pendingIntent);
				LogUtilBase.LogD(TAG, " alarm cancel " 
						+ " action:" + sendReminderAction
						+ " name:" + alarmInfoList[i].name
						+ " type:" + alarmInfoList[i].type
						+ " id:" + alarmInfoList[i].id
						+ " year:" + alarmInfoList[i].year
						+ " month:" + alarmInfoList[i].month
						+ " day:" + alarmInfoList[i].day
						+ " hour:" + alarmInfoList[i].hour
						+ " min:" + alarmInfoList[i].min); 	
				
				MyReminderAlarm.deleteAlarmset(context, alarmInfoList[i].id);
				LogUtilBase.LogD(TAG, " alarm delete  name:" + alarmInfoList[i].name
						+ " type:" + alarmInfoList[i].type
						+ " id:" + alarmInfoList[i].id
						+ " year:" + alarmInfoList[i].year
						+ " month:" + alarmInfoList[i].month
						+ " day:" + alarmInfoList[i].day
						+ " hour:" + alarmInfoList[i].hour
						+ " min:" + alarmInfoList[i].min); 	
    		}
    	}
    }
    
    /**
     * The message variant depends on whether a type 4 reminder is already in the list. Confirming
     * runs my2HourOnClickListener, whose insert reaches the observer and, if resumed, triggers a
     * reload that sets the new alarm. Cancel does nothing.
     */
    private void show2HourDialog() {
		String detailMessage = getResources().getString(R.string.reminder_2hour_later_detail);
		
		for(int i=0; i<mReminderList.size(); i++) {
			MyReminder r = mReminderList.get(i);
			if(r.type == 4) {
				detailMessage = getResources().getString(R.string.reminder_2hour_later_detail2);
				break;
			}
		}
		
		MyDialog my2HourDialog = new MyDialog(this)
			.setTitle(R.string.reminder_2hour_later).
			setMessage(detailMessage)
			.setPositiveButton(R.string.reminder_edit_exit_confirm_ok, my2HourOnClickListener)
			.setNegativeButton(R.string.reminder_edit_exit_confirm_cancel, null);
		my2HourDialog.create(null).show();
	}
}
