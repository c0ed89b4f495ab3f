/*
 * Screen that creates a new reminder or edits a stored one, holding its name, a type code, five
 * optional times of day and a weekday repeat set. The id in EXTRA_REMINDER_ID picks the mode: with
 * 0 the form starts blank, otherwise a worker thread loads the record and posts MSG_LOAD_REMINDER
 * so mHandler fills the form on the main thread. Each time slot keeps its hour, minute and enable
 * flag in fields, while mTimeMask and mWeekRepeatMask hold per-slot and per-day bits that the
 * click listeners and the time picker change through updateTimeView and the mask helpers. Saving
 * builds a MyReminder with getChangedReminderInfo, writes it on a worker thread and calls
 * finishActivityAnim once mHandler gets the reply. For type 4 the stored times are two hours after
 * the picked times, and the load path takes those hours off again.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvilix.app360.data.db.MyReminder;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.widget.MyDialog;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * setBackground, used for the weekday buttons, needs API 16 (Jelly Bean), which these annotations
 * declare for the class.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ReminderEditActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, TopBar.OnTopbarRightTextViewListener
{
	private TopBar topbar;
	/**
	 * Of the type buttons only mType2HourButton gets a click listener; the others are only shown
	 * or hidden by updateTypeButtonView.
	 */
	private ImageButton mRepeatAllButton, mType2HourButton, mTypeFoodButton, mTypeBloodButton, mTypeMedicineButton, mTypeSportButton, mTypeOtherButton, mTime1Check, mTime2Check, mTime3Check, mTime4Check, mTime5Check;
	private EditText mReminderName;
	private TextView mWeekRepeatButton1, mWeekRepeatButton2, mWeekRepeatButton3, mWeekRepeatButton4, mWeekRepeatButton5, mWeekRepeatButton6, mWeekRepeatButton7;

	/**
	 * Weekday repeat bits: bit n for n = MONDAY to SUNDAY (1 to 7) means the reminder repeats on
	 * that day, and bit 0 is never touched. Example: Monday and Friday give 2 | 32 = 34.
	 */
	private int mWeekRepeatMask = 0;
	/**
	 * Slot (TIME_ONE to TIME_FIVE) chosen by the last time-button or check-button click; the
	 * picker's positive listener and updateReminderTimeView write to this slot, so it must be set
	 * before either runs.
	 */
	private int timeFlag = 0;

	/**
	 * Day numbers used as bit positions in mWeekRepeatMask; they differ from java.util.Calendar,
	 * where SUNDAY is 1 and MONDAY is 2.
	 */
	private static final int MONDAY = 1;
	private static final int TUESDAY = 2;
	private static final int WEDNESDAY = 3;
	private static final int THURSDAY = 4;
	private static final int FRIDAY = 5;
	private static final int SATURDAY = 6;
	private static final int SUNDAY = 7;

	/**
	 * Slot numbers, also used as the bit positions in mTimeMask.
	 */
	private static final int TIME_ONE = 1;
	private static final int TIME_TWO = 2;
	private static final int TIME_THREE = 3;
	private static final int TIME_FOUR = 4;
	private static final int TIME_FIVE = 5;

	/**
	 * Per-slot state: hour and minute of the shown time, the enable flag that goes into mTimeMask,
	 * and the button that shows the time. The 12:00 start values are replaced by 0:00 through the
	 * updateTimeView calls in initView, and 0:00 is shown as no time set.
	 */
	private long mTime1Hour = 12;
	private long mTime1Min = 0;
	private boolean mTime1Enable = false;
	private Button mTime1Button;

	private long mTime2Hour = 12;
	private long mTime2Min = 0;
	private boolean mTime2Enable = false;
	private Button mTime2Button;

	private long mTime3Hour = 12;
	private long mTime3Min = 0;
	private boolean mTime3Enable = false;
	private Button mTime3Button;

	private long mTime4Hour = 12;
	private long mTime4Min = 0;
	private boolean mTime4Enable = false;
	private Button mTime4Button;

	private long mTime5Hour = 12;
	private long mTime5Min = 0;
	private boolean mTime5Enable = false;
	private Button mTime5Button;

	//用bit对应每个时间是否选择,第1~5位分别表示第一个到第五个时间
	private int mTimeMask = 0;

	//提醒类型:0血压,1用药,2运动,3其他,4两小时,5饮食
	private int mReminderTypeSelect = 4;

	/**
	 * 0 means a new reminder that save inserts; any other value is the record id that is loaded
	 * and later updated.
	 */
	private int mIntentReminderId = 0;
	/**
	 * Loaded record, or null for a new reminder or before the load finishes; it is written on the
	 * worker thread, read on the main thread once MSG_LOAD_REMINDER arrives, and serves as the
	 * baseline for diffReminderInfo.
	 */
	private MyReminder mIntentReminderInfo;

	public static final String EXTRA_REMINDER_ID = "com.zalvilix.reminder.id";

	/**
	 * what codes for mHandler: the save thread posts MSG_APPEND_OK or MSG_EDIT_OK after writing,
	 * and the load thread posts MSG_LOAD_REMINDER when a record was found.
	 */
	private final int MSG_APPEND_OK = 101;
	private final int MSG_LOAD_REMINDER = 102;
	private final int MSG_EDIT_OK = 103;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A missing extra gives 0, so the screen opens in create mode.
		mIntentReminderId = getIntent().getIntExtra(EXTRA_REMINDER_ID, 0);

		setContentView(R.layout.reminder_edit);

		initView();
	}

	/**
	 * Looks up and wires every view, resets all five slots to an unset, disabled state and, in
	 * edit mode, starts the load. onNewIntent calls it again after a new setContentView, and it
	 * rebinds every view field on each call.
	 */
	private void initView()
	{
		topbar = (TopBar) findViewById(R.id.reminderTopBar);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setRightTextView("保存");
		topbar.setOnTopbarRightTextViewListener(this);

		Button saveButton = (Button) findViewById(R.id.reminder_edit_save);
		saveButton.setOnClickListener(myOnClickLisner);

		mReminderName = (EditText) findViewById(R.id.reminder_edit_name);

		mType2HourButton = (ImageButton) findViewById(R.id.reminder_edit_type_2hour);
		mType2HourButton.setVisibility(View.VISIBLE);
		mType2HourButton.setOnClickListener(myOnClickLisner);
		
		mTypeBloodButton = (ImageButton) findViewById(R.id.reminder_edit_type_blood);
		mTypeMedicineButton = (ImageButton) findViewById(R.id.reminder_edit_type_medicine);
		mTypeSportButton = (ImageButton) findViewById(R.id.reminder_edit_type_sport);
		mTypeOtherButton = (ImageButton) findViewById(R.id.reminder_edit_type_other);
		mTypeFoodButton = (ImageButton) findViewById(R.id.reminder_edit_type_food);

		mWeekRepeatButton1 = (TextView) findViewById(R.id.reminder_edit_repeat_week1);
		mWeekRepeatButton1.setOnClickListener(myOnClickLisner);

		mWeekRepeatButton2 = (TextView) findViewById(R.id.reminder_edit_repeat_week2);
		mWeekRepeatButton2.setOnClickListener(myOnClickLisner);

		mWeekRepeatButton3 = (TextView) findViewById(R.id.reminder_edit_repeat_week3);
		mWeekRepeatButton3.setOnClickListener(myOnClickLisner);

		mWeekRepeatButton4 = (TextView) findViewById(R.id.reminder_edit_repeat_week4);
		mWeekRepeatButton4.setOnClickListener(myOnClickLisner);

		mWeekRepeatButton5 = (TextView) findViewById(R.id.reminder_edit_repeat_week5);
		mWeekRepeatButton5.setOnClickListener(myOnClickLisner);

		mWeekRepeatButton6 = (TextView) findViewById(R.id.reminder_edit_repeat_week6);
		mWeekRepeatButton6.setOnClickListener(myOnClickLisner);

		mWeekRepeatButton7 = (TextView) findViewById(R.id.reminder_edit_repeat_week7);
		mWeekRepeatButton7.setOnClickListener(myOnClickLisner);

		mTime1Button = (Button) findViewById(R.id.reminder_edit_time1);
		mTime1Button.setOnClickListener(myOnCheckTimeClickListener);
		mTime1Check = (ImageButton) findViewById(R.id.reminder_edit_check_time1);
		mTime1Check.setOnClickListener(myOnCheckTimeClickListener);

		// Hour and minute 0 show the no-time hint, and r false disables the check button, so
		// setReminderInfo treats the slot as unset and saves it as 0.
		updateTimeView(TIME_ONE, 0, 0, false, false);

		mTime2Button = (Button) findViewById(R.id.reminder_edit_time2);
		// The text set here, and on the matching lines for slots 3 to 5, is replaced right away by
		// the updateTimeView call that follows.
		mTime2Button.setText(setTimeText(R.string.reminder_time2_text, mTime2Hour, mTime1Min));
		mTime2Button.setOnClickListener(myOnCheckTimeClickListener);
		mTime2Check = (ImageButton) findViewById(R.id.reminder_edit_check_time2);
		mTime2Check.setOnClickListener(myOnCheckTimeClickListener);

		updateTimeView(TIME_TWO, 0, 0, false, false);

		mTime3Button = (Button) findViewById(R.id.reminder_edit_time3);
		mTime3Button.setText(setTimeText(R.string.reminder_time3_text, mTime3Hour, mTime3Min));
		mTime3Button.setOnClickListener(myOnCheckTimeClickListener);
		mTime3Check = (ImageButton) findViewById(R.id.reminder_edit_check_time3);
		mTime3Check.setOnClickListener(myOnCheckTimeClickListener);

		updateTimeView(TIME_THREE, 0, 0, false, false);

		mTime4Button = (Button) findViewById(R.id.reminder_edit_time4);
		mTime4Button.setText(setTimeText(R.string.reminder_time4_text, mTime4Hour, mTime4Min));
		mTime4Button.setOnClickListener(myOnCheckTimeClickListener);
		mTime4Check = (ImageButton) findViewById(R.id.reminder_edit_check_time4);
		mTime4Check.setOnClickListener(myOnCheckTimeClickListener);

		updateTimeView(TIME_FOUR, 0, 0, false, false);

		mTime5Button = (Button) findViewById(R.id.reminder_edit_time5);
		mTime5Button.setText(setTimeText(R.string.reminder_time5_text, mTime5Hour, mTime5Min));
		mTime5Button.setOnClickListener(myOnCheckTimeClickListener);
		mTime5Check = (ImageButton) findViewById(R.id.reminder_edit_check_time5);
		mTime5Check.setOnClickListener(myOnCheckTimeClickListener);

		updateTimeView(TIME_FIVE, 0, 0, false, false);

		mRepeatAllButton = (ImageButton) findViewById(R.id.reminder_edit_repeat_all);
		mRepeatAllButton.setOnClickListener(myOnClickLisner);

		
		// The database query runs off the main thread; the form is filled only when a record is
		// found, so an id with no record leaves a blank form whose save still takes the update
		// path with that id.
		if (mIntentReminderId != 0)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					mIntentReminderInfo = MyReminder.queryReminderWithId(ReminderEditActivity.this, mIntentReminderId);

					if (mIntentReminderInfo != null)
					{
						// Views may only be changed on the main thread, so the result is handed to
						// mHandler instead of being applied here.
						mHandler.obtainMessage(MSG_LOAD_REMINDER).sendToTarget();
					}
				}
			}).start();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		setIntent(intent);

		// The id is refreshed and the form is rebuilt and reloaded, so a later save matches the form.
		mIntentReminderId = getIntent().getIntExtra(EXTRA_REMINDER_ID, 0);
		mIntentReminderInfo = null;
		mReminderTypeSelect = 4;
		mTimeMask = 0;
		mWeekRepeatMask = 0;
		mRepeatAllCheck = false;

		setContentView(R.layout.reminder_edit);

		initView();
	}

	/**
	 * Sets the background only for days whose bit is set and leaves the others as the layout drew
	 * them; in this class date_default is the background of a chosen day, as reminderWeekSet
	 * shows.
	 */
	@SuppressWarnings("deprecation")
	private void setWeekImgRes(int index, TextView mWeekRepeatButton, int drawable)
	{
		if (getDayOfWeekMask(index) == true)
			mWeekRepeatButton.setBackground(getResources().getDrawable(drawable));
	}

	/**
	 * Fills one slot from a stored seconds-of-day value and takes its enable flag from mTimeMask,
	 * so mTimeMask must already hold the loaded mask when this runs.
	 */
	private void updateData(long timeInSeconds, int index, long time1Hour, long time1Min)
	{
		// A stored time of 0 means the slot is unset, so the slot keeps its default view and stays
		// disabled.
		// For type 4 the two added hours are taken off again, so the picked time is shown.
		long shownSeconds = mReminderTypeSelect == 4 ? (timeInSeconds - (2 * 60 * 60) + 24 * 60 * 60) % (24 * 60 * 60) : timeInSeconds;
		// Example for type 4: a picked 08:30 is stored as 30600 + 7200 = 37800 and shown as (37800
		// - 7200 + 86400) % 86400 = 30600, that is 8 h 30 min; a picked 23:00 stored as 90000
		// comes back as 82800.
		if (timeInSeconds != 0)
			updateTimeView(index, shownSeconds / 3600, shownSeconds % 3600 / 60, getTimeMask(index), true);
	}
	

	/**
	 * Sets both the top bar title and the name field to the type's default text, overwriting any
	 * typed name; a type outside 0 to 5 leaves both unchanged.
	 */
	private void updateReminderDefaultName()
	{
		if(mReminderTypeSelect==0){
			topbar.setTopbarTitle(getString(R.string.reminder_type_blood_default));
			mReminderName.setText(getString(R.string.reminder_type_blood_default));
		}else if(mReminderTypeSelect==1){
			topbar.setTopbarTitle(getString(R.string.reminder_type_medicine_default));
			mReminderName.setText(getString(R.string.reminder_type_medicine_default));
		}else if(mReminderTypeSelect==2){
			topbar.setTopbarTitle(getString(R.string.reminder_type_sport_default));
			mReminderName.setText(getString(R.string.reminder_type_sport_default));
		}else if(mReminderTypeSelect==3){
			topbar.setTopbarTitle(getString(R.string.reminder_type_other_default));
			mReminderName.setText(getString(R.string.reminder_type_other_default));
		}else if(mReminderTypeSelect==4){
			topbar.setTopbarTitle(getString(R.string.reminder_2hour_name));
			mReminderName.setText(getString(R.string.reminder_2hour_name));
		}else if(mReminderTypeSelect==5){
			topbar.setTopbarTitle(getString(R.string.reminder_food_name));
			mReminderName.setText(getString(R.string.reminder_food_name));
		}
	}

	/**
	 * Returns true when r1 is null, so a new reminder always counts as changed; otherwise it
	 * compares name, repeat, type, timemask and the five times, and ignores enable.
	 */
	private boolean diffReminderInfo(MyReminder r1, MyReminder r2)
	{
		if(r1==null){
			return true;
		}
		
		if(r1.name.equals(r2.name)==false
			||r1.repeat!=r2.repeat
			||r1.type!=r2.type
			||r1.timemask!=r2.timemask
			||r1.time1!=r2.time1
			||r1.time2!=r2.time2
			||r1.time3!=r2.time3
			||r1.time4!=r2.time4
			||r1.time5!=r2.time5)
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// getChangedReminderInfo also rewrites mTimeMask bits for slots whose check button is
			// enabled, so pressing back updates that mask as a side effect.
			if (diffReminderInfo(mIntentReminderInfo,getChangedReminderInfo()))
			{
				// A changed type-4 reminder calls finishActivityAnim directly, with no confirm
				// dialog and no save.
				if (mReminderTypeSelect == 4)
					finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				else
				{
					showConfirmExitDialog();
				}
			}else{
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
			}	
			// Returning true without calling super.onKeyDown keeps the default handling from
			// running for the back key.
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}				
	}

	/**
	 * Label, nine spaces, then zero-padded HH:MM; for hour 8 and minute 5 the time part is 08:05.
	 */
	private String setTimeText(int r, long hour, long min)
	{
		return getString(r) + "         " + String.format("%02d:%02d", hour, min);
	}

	private String setNoTimeText(int r)
	{
		return getString(r) + "         " + getString(R.string.reminder_edit_nosettime_hint);
	}

	/**
	 * Single writer of a slot's hour, minute and enable fields and of its button text and check
	 * image; an index outside 1 to 5 changes nothing. r says whether the check button may be
	 * clicked, and with r false the check looks unchecked even when the enable field takes true.
	 */
	private void updateTimeView(int index, long hour, long min, boolean enable, boolean r)
	{
		// Undoes one day of wrap, so an hour past 23 is shown within the day.
		if (hour > 23)
			hour = hour - 24;

		if (index == TIME_ONE)
		{
			mTime1Hour = hour;
			mTime1Min = min;

			setTimeText(hour, min, mTime1Button, mTime1Hour, mTime1Min, R.string.reminder_time1_text);

			mTime1Enable = enable;

			setCheckTimeImgRes(mTime1Enable, mTime1Check, r);
		} else if (index == TIME_TWO)
		{
			mTime2Hour = hour;
			mTime2Min = min;

			setTimeText(hour, min, mTime2Button, mTime2Hour, mTime2Min, R.string.reminder_time2_text);

			mTime2Enable = enable;

			setCheckTimeImgRes(mTime2Enable, mTime2Check, r);

		} else if (index == TIME_THREE)
		{
			mTime3Hour = hour;
			mTime3Min = min;

			setTimeText(hour, min, mTime3Button, mTime3Hour, mTime3Min, R.string.reminder_time3_text);

			mTime3Enable = enable;

			setCheckTimeImgRes(mTime3Enable, mTime3Check, r);
		} else if (index == TIME_FOUR)
		{
			mTime4Hour = hour;
			mTime4Min = min;

			setTimeText(hour, min, mTime4Button, mTime4Hour, mTime4Min, R.string.reminder_time4_text);

			mTime4Enable = enable;

			setCheckTimeImgRes(mTime4Enable, mTime4Check, r);

		} else if (index == TIME_FIVE)
		{
			mTime5Hour = hour;
			mTime5Min = min;

			setTimeText(hour, min, mTime5Button, mTime5Hour, mTime5Min, R.string.reminder_time5_text);

			mTime5Enable = enable;

			setCheckTimeImgRes(mTime5Enable, mTime5Check, r);
		}
	}

	/**
	 * hour and min choose between the hint and the time; updateTimeView passes the same values
	 * twice, so 00:00 always shows the no-time hint.
	 */
	private void setTimeText(long hour, long min, Button mTimeButton, long mTimeHour, long mTimeMin, int text)
	{
		if (hour == 0 && min == 0)
		{
			mTimeButton.setText(setNoTimeText(text));
		} else
		{
			mTimeButton.setText(setTimeText(text, mTimeHour, mTimeMin));
		}
	}

	/**
	 * The enable image is set first and then overridden when r is false, so a disabled check
	 * always looks unchecked.
	 */
	private void setCheckTimeImgRes(boolean timeEnable, ImageButton mTimeCheck, boolean r)
	{
		if (timeEnable)
		{
			mTimeCheck.setImageResource(R.drawable.choose_selected);
		} else
		{
			mTimeCheck.setImageResource(R.drawable.choose_default);
		}

		if (r == false)
		{
			mTimeCheck.setEnabled(false);
			mTimeCheck.setImageResource(R.drawable.choose_default);
		} else
		{
			mTimeCheck.setEnabled(true);
		}
	}

	/**
	 * Builds a fresh MyReminder from the form without touching the loaded record. The five
	 * setReminderInfo calls must come before timemask is read, because they set or clear bits of
	 * mTimeMask for slots with an enabled check button.
	 */
	private MyReminder getChangedReminderInfo()
	{
		MyReminder reminderInfo = new MyReminder();

		reminderInfo.name = mReminderName.getText().toString();
		reminderInfo.type = mReminderTypeSelect;
		reminderInfo.repeat = mWeekRepeatMask;

		setReminderInfo(mTime1Check, reminderInfo, mTime1Hour, mTime1Min, mTime1Enable, TIME_ONE);
		setReminderInfo(mTime2Check, reminderInfo, mTime2Hour, mTime2Min, mTime2Enable, TIME_TWO);
		setReminderInfo(mTime3Check, reminderInfo, mTime3Hour, mTime3Min, mTime3Enable, TIME_THREE);
		setReminderInfo(mTime4Check, reminderInfo, mTime4Hour, mTime4Min, mTime4Enable, TIME_FOUR);
		setReminderInfo(mTime5Check, reminderInfo, mTime5Hour, mTime5Min, mTime5Enable, TIME_FIVE);

		// Every reminder built here is marked enabled.
		reminderInfo.enable = 1;
		reminderInfo.timemask = mTimeMask;

		return reminderInfo;
	}

	/**
	 * Converts one slot to seconds of the day. With an enabled check button the slot gets
	 * hour*3600 + min*60, plus 7200 for type 4, and its mTimeMask bit follows the enable flag;
	 * with a disabled check it gets 0 and its mask bit stays as it was. Example: 07:15 gives
	 * 26100, or 33300 for type 4; 22:30 in type 4 gives 88200, past one day, which updateData
	 * folds back.
	 */
	private void setReminderInfo(ImageButton mTimeCheck, MyReminder reminderInfo, long mTimeHour, long mTimeMin, boolean mTimeEnable, int index)
	{
		if (mTimeCheck.isEnabled())
		{
			if (mReminderTypeSelect == 4)
			{
				if (index == TIME_ONE)
				{
					reminderInfo.time1 = (mTimeHour * 60) * 60 + (mTimeMin * 60) + (2 * 60 * 60);
				} else if (index == TIME_TWO)
				{
					reminderInfo.time2 = (mTimeHour * 60) * 60 + (mTimeMin * 60) + (2 * 60 * 60);
				} else if (index == TIME_THREE)
				{
					reminderInfo.time3 = (mTimeHour * 60) * 60 + (mTimeMin * 60) + (2 * 60 * 60);
				} else if (index == TIME_FOUR)
				{
					reminderInfo.time4 = (mTimeHour * 60) * 60 + (mTimeMin * 60) + (2 * 60 * 60);
				} else if (index == TIME_FIVE)
				{
					reminderInfo.time5 = (mTimeHour * 60) * 60 + (mTimeMin * 60) + (2 * 60 * 60);
				}
			} else
			{
				if (index == TIME_ONE)
				{
					reminderInfo.time1 = (mTimeHour * 60) * 60 + (mTimeMin * 60);
				} else if (index == TIME_TWO)
				{
					reminderInfo.time2 = (mTimeHour * 60) * 60 + (mTimeMin * 60);
				} else if (index == TIME_THREE)
				{
					reminderInfo.time3 = (mTimeHour * 60) * 60 + (mTimeMin * 60);
				} else if (index == TIME_FOUR)
				{
					reminderInfo.time4 = (mTimeHour * 60) * 60 + (mTimeMin * 60);
				} else if (index == TIME_FIVE)
				{
					reminderInfo.time5 = (mTimeHour * 60) * 60 + (mTimeMin * 60);
				}
			}

			if (mTimeEnable)
			{
				setTimeMask(index);
			} else
			{
				clearTimeMask(index);
			}
		} else
		{
			if (index == TIME_ONE)
			{
				reminderInfo.time1 = 0;
			} else if (index == TIME_TWO)
			{
				reminderInfo.time2 = 0;
			} else if (index == TIME_THREE)
			{
				reminderInfo.time3 = 0;
			} else if (index == TIME_FOUR)
			{
				reminderInfo.time4 = 0;
			} else if (index == TIME_FIVE)
			{
				reminderInfo.time5 = 0;
			}
		}
	}

	/**
	 * An empty name is first replaced by the type's default. At least one slot must be enabled;
	 * otherwise, or when findRemainTimeFromNow returns 0 for the built reminder, only a toast is
	 * shown and nothing is written. The write runs on a worker thread and its result comes back
	 * through mHandler.
	 */
	private void save()
	{
		String name = mReminderName.getText().toString();
		
		if(name.length() == 0){
			this.updateReminderDefaultName();
			name =  mReminderName.getText().toString();
		}

		if (mTime1Enable || mTime2Enable || mTime3Enable || mTime4Enable || mTime5Enable)
		{
			final MyReminder saveReminderInfo = getChangedReminderInfo();

			// Passes the current hour, minute and Calendar day of week, where Sunday is 1 and
			// Saturday 7, unlike the MONDAY to SUNDAY numbering of the repeat bits.
			long time = MyReminder.findRemainTimeFromNow(saveReminderInfo, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.DAY_OF_WEEK));

			if (time == 0)
			{
				UIHelper.showToast(ReminderEditActivity.this, R.string.reminder_wrong_time_hint, Gravity.BOTTOM);
			} else
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// mIntentReminderId chooses both insert or update and the reply code
						// below, so the two always follow the same mode.
						if (mIntentReminderId == 0)
							MyReminder.insertReminder(ReminderEditActivity.this, saveReminderInfo);
						else
							MyReminder.updateReminder(ReminderEditActivity.this, saveReminderInfo, mIntentReminderId);

						Message msg = Message.obtain();

						if (mIntentReminderId != 0)
							msg.what = MSG_EDIT_OK;
						else
							msg.what = MSG_APPEND_OK;

						mHandler.sendMessage(msg);
					}
				}).start();
			}
		} else
		{
			UIHelper.showToast(ReminderEditActivity.this, R.string.reminder_add_time_hint, Gravity.BOTTOM);
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can update
	 * views on behalf of the worker threads.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_APPEND_OK:
				UIHelper.showToast(ReminderEditActivity.this, R.string.reminder_add_ok_hint, Gravity.BOTTOM);
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;

			case MSG_LOAD_REMINDER:

				// The type must be set before the name, type buttons and time slots, because each
				// of those reads mReminderTypeSelect.
				mReminderTypeSelect = mIntentReminderInfo.type;
				
				if (mReminderTypeSelect == 4)
				{
					// The ll_two_hour block is hidden for type 4 and shown for every other type.
					findViewById(R.id.ll_two_hour).setVisibility(View.GONE);
				} else
				{
					findViewById(R.id.ll_two_hour).setVisibility(View.VISIBLE);
				}

				if (mIntentReminderInfo.name != null && mIntentReminderInfo.name.length() > 0)
				{
					mReminderName.setText(mIntentReminderInfo.name);
					topbar.setTopbarTitle(mIntentReminderInfo.name);
				}
				else
				{
					updateReminderDefaultName();
				}

				updateTypeButtonView();

				// Must come before the updateData calls, which take each slot's enable flag from
				// this mask.
				mTimeMask = mIntentReminderInfo.timemask;

				updateData(mIntentReminderInfo.time1, TIME_ONE, mTime1Hour, mTime1Min);
				updateData(mIntentReminderInfo.time2, TIME_TWO, mTime2Hour, mTime2Min);
				updateData(mIntentReminderInfo.time3, TIME_THREE, mTime3Hour, mTime3Min);
				updateData(mIntentReminderInfo.time4, TIME_FOUR, mTime4Hour, mTime4Min);
				updateData(mIntentReminderInfo.time5, TIME_FIVE, mTime5Hour, mTime5Min);

				mWeekRepeatMask = mIntentReminderInfo.repeat;

				// Only days present in the loaded mask get a new background; allDayOfWeekSet then
				// brings the repeat-all image in line with the mask.
				setWeekImgRes(MONDAY, mWeekRepeatButton1, R.drawable.date_default);
				setWeekImgRes(TUESDAY, mWeekRepeatButton2, R.drawable.date_default);
				setWeekImgRes(WEDNESDAY, mWeekRepeatButton3, R.drawable.date_default);
				setWeekImgRes(THURSDAY, mWeekRepeatButton4, R.drawable.date_default);
				setWeekImgRes(FRIDAY, mWeekRepeatButton5, R.drawable.date_default);
				setWeekImgRes(SATURDAY, mWeekRepeatButton6, R.drawable.date_default);
				setWeekImgRes(SUNDAY, mWeekRepeatButton7, R.drawable.date_default);

				allDayOfWeekSet();

				break;

			case MSG_EDIT_OK:
				UIHelper.showToast(ReminderEditActivity.this, R.string.reminder_edit_ok_hint, Gravity.BOTTOM);
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Reads the wheel positions as hour and minute and writes them to slot timeFlag, enabling the
	 * slot and its check button. 00:00 becomes 12:00 because the slot views treat 00:00 as unset.
	 */
	private View.OnClickListener timePickerOnPositiveListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			WheelView wv_hour = (WheelView) v.findViewById(R.id.hour);
			WheelView wv_minute = (WheelView) v.findViewById(R.id.minute);

			int hour = wv_hour.getCurrentItem();
			int min = wv_minute.getCurrentItem();

			if (hour == 0 && min == 0)
				hour = 12;

			updateTimeView(timeFlag, hour, min, true, true);
		}
	};

	/**
	 * Opens the picker at the slot's time, or at 12:00 when the slot is 00:00. DecimalFormat with
	 * pattern 00 pads each part to two digits, so hour 7 and minute 5 give 07:05 for the HH:mm
	 * parse.
	 */
	private void showTimePickerDialog(long hour, long min)
	{
		String parten = "00";
		DecimalFormat decimal = new DecimalFormat(parten);

		String timeStr = decimal.format(hour) + ":" + decimal.format(min);

		if (hour == 0 && min == 0)
			timeStr = "12:00";

		Date date = DateUtilBase.dateFromString(timeStr, "HH:mm");

		new MyDialog(this).setTitle(R.string.reminder_time_set).setIcon(R.drawable.dialog_title_icon).setTimePicker(date).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(com.selritia.device.R.string.ok, timePickerOnPositiveListener).create(null).show();
	}

	/**
	 * The confirm button runs save, which calls finishActivityAnim only after a successful write
	 * reply; the cancel button dismisses the dialog and calls finishActivityAnim without saving.
	 */
	private void showConfirmExitDialog()
	{
		final MyDialog myDialog = new MyDialog(this).setTitle(R.string.reminder_edit_exit_confirm_title)
				.setMessage(R.string.reminder_edit_exit_confirm_text).setPositiveButton(R.string.reminder_edit_exit_confirm_ok, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						save();
					}
				});

		myDialog.setNegativeButton(R.string.reminder_edit_exit_confirm_cancel, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				myDialog.dismiss();
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
			}
		});

		myDialog.create(null).show();
	}

	/**
	 * flag[index] equals 1 << index, so index 1 to 7 maps to bits 1 to 7; an index above 7 or
	 * below 0 throws ArrayIndexOutOfBoundsException.
	 */
	private void setDayOfWeekMask(int index)
	{
		int[] flag = new int[]
		{ 1, 2, 4, 8, 16, 32, 64, 128 };

		mWeekRepeatMask = (mWeekRepeatMask | flag[index]);
	}

	private void clearDayOfWeekMask(int index)
	{
		int[] flag = new int[]
		{ 1, 2, 4, 8, 16, 32, 64, 128 };

		mWeekRepeatMask = mWeekRepeatMask & ~flag[index];
	}

	/**
	 * True only when all seven day bits 1 to 7 are set.
	 */
	private boolean isAllDayOfWeekSet()
	{
		if (getDayOfWeekMask(1) && getDayOfWeekMask(2) && getDayOfWeekMask(3) && getDayOfWeekMask(4) && getDayOfWeekMask(5) && getDayOfWeekMask(6) && getDayOfWeekMask(7))
			return true;

		return false;
	}

	/**
	 * Returns true when at least one of bits 1 to 7 is clear, which makes it the exact opposite of
	 * isAllDayOfWeekSet.
	 */
	private boolean isDayOfWeekClear()
	{
		if (getDayOfWeekMask(1) == false || getDayOfWeekMask(2) == false || getDayOfWeekMask(3) == false || getDayOfWeekMask(4) == false || getDayOfWeekMask(5) == false
				|| getDayOfWeekMask(6) == false || getDayOfWeekMask(7) == false)
			return true;

		return false;
	}


	/**
	 * Reads bit index of mWeekRepeatMask; with mask 34, index 1 and index 5 give true.
	 */
	private boolean getDayOfWeekMask(int index)
	{
		return ((mWeekRepeatMask >> index) & 1) == 1 ? true : false;
	}

	/**
	 * Same bit layout as setDayOfWeekMask, used here with slots 1 to 5, so TIME_THREE sets value
	 * 8.
	 */
	private void setTimeMask(int index)
	{
		int[] flag = new int[]
		{ 1, 2, 4, 8, 16, 32, 64, 128 };

		mTimeMask = (mTimeMask | flag[index]);
	}

	private void clearTimeMask(int index)
	{
		int[] flag = new int[]
		{ 1, 2, 4, 8, 16, 32, 64, 128 };

		mTimeMask = mTimeMask & ~flag[index];
	}

	private boolean getTimeMask(int index)
	{
		return ((mTimeMask >> index) & 1) == 1 ? true : false;
	}

	/**
	 * Hides all six type buttons, then shows the one for mReminderTypeSelect; a type outside 0 to
	 * 5 leaves none visible.
	 */
	private void updateTypeButtonView()
	{
		mType2HourButton.setVisibility(View.GONE);
		mTypeBloodButton.setVisibility(View.GONE);
		mTypeMedicineButton.setVisibility(View.GONE);
		mTypeSportButton.setVisibility(View.GONE);
		mTypeOtherButton.setVisibility(View.GONE);
		mTypeFoodButton.setVisibility(View.GONE);

		if (mReminderTypeSelect == 4)
			mType2HourButton.setVisibility(View.VISIBLE);
		else if (mReminderTypeSelect == 0)
			mTypeBloodButton.setVisibility(View.VISIBLE);
		else if (mReminderTypeSelect == 1)
			mTypeMedicineButton.setVisibility(View.VISIBLE);
		else if (mReminderTypeSelect == 2)
			mTypeSportButton.setVisibility(View.VISIBLE);
		else if (mReminderTypeSelect == 3)
			mTypeOtherButton.setVisibility(View.VISIBLE);
		else if(mReminderTypeSelect == 5)
			mTypeFoodButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Flips the enable flag of slot timeFlag and keeps its time; r stays true so the check button
	 * stays clickable.
	 */
	private void updateReminderTimeView(boolean timeEnable, long timeHour, long timeMin)
	{
		if (timeEnable)
			updateTimeView(timeFlag, timeHour, timeMin, false, true);
		else
			updateTimeView(timeFlag, timeHour, timeMin, true, true);
	}

	/**
	 * Toggles one day: a set bit is cleared and the button gets selected, a clear bit is set and
	 * the button gets unSelect, so the unSelect drawable marks a chosen day. Callers pass
	 * date_selected and date_default.
	 */
	@SuppressWarnings("deprecation")
	private void reminderWeekSet(int index, TextView weekRepeatButton, int selected, int unSelect)
	{
		if (getDayOfWeekMask(index))
		{
			weekRepeatButton.setBackground(getResources().getDrawable(selected));
			clearDayOfWeekMask(index);
		} else
		{
			weekRepeatButton.setBackground(getResources().getDrawable(unSelect));
			setDayOfWeekMask(index);
		}

		allDayOfWeekSet();
	}

	/**
	 * Whether the repeat-all image shows checked; allDayOfWeekSet and reminderWeekAll keep it
	 * equal to all seven days being set and swap the image only when it changes.
	 */
	private boolean mRepeatAllCheck = false;

	/**
	 * Since isDayOfWeekClear is the negation of isAllDayOfWeekSet, one branch always applies and
	 * the flag ends up true exactly when all seven days are set.
	 */
	private void allDayOfWeekSet()
	{
		if (isAllDayOfWeekSet())
		{
			if (!mRepeatAllCheck)
			{
				mRepeatAllButton.setImageResource(R.drawable.reminder_repeat_check);

				mRepeatAllCheck = true;
			}
		} else if (isDayOfWeekClear())
		{
			if (mRepeatAllCheck)
			{
				mRepeatAllButton.setImageResource(R.drawable.reminder_repeat_uncheck);

				mRepeatAllCheck = false;
			}
		}
	}

	/**
	 * Chooses by mRepeatAllCheck, not by the mask: checked clears all seven days, unchecked sets
	 * them, with the same backgrounds reminderWeekSet uses for cleared and set days.
	 */
	@SuppressWarnings("deprecation")
	private void reminderWeekAll()
	{
		if (mRepeatAllCheck)
		{
			mRepeatAllButton.setImageResource(R.drawable.reminder_repeat_uncheck);

			mRepeatAllCheck = false;

			mWeekRepeatButton1.setBackground(getResources().getDrawable(R.drawable.date_selected));
			clearDayOfWeekMask(MONDAY);
			mWeekRepeatButton2.setBackground(getResources().getDrawable(R.drawable.date_selected));
			clearDayOfWeekMask(TUESDAY);
			mWeekRepeatButton3.setBackground(getResources().getDrawable(R.drawable.date_selected));
			clearDayOfWeekMask(WEDNESDAY);
			mWeekRepeatButton4.setBackground(getResources().getDrawable(R.drawable.date_selected));
			clearDayOfWeekMask(THURSDAY);
			mWeekRepeatButton5.setBackground(getResources().getDrawable(R.drawable.date_selected));
			clearDayOfWeekMask(FRIDAY);
			mWeekRepeatButton6.setBackground(getResources().getDrawable(R.drawable.date_selected));
			clearDayOfWeekMask(SATURDAY);
			mWeekRepeatButton7.setBackground(getResources().getDrawable(R.drawable.date_selected));
			clearDayOfWeekMask(SUNDAY);
		} else
		{
			mRepeatAllButton.setImageResource(R.drawable.reminder_repeat_check);
			mRepeatAllCheck = true;

			mWeekRepeatButton1.setBackground(getResources().getDrawable(R.drawable.date_default));
			setDayOfWeekMask(MONDAY);
			mWeekRepeatButton2.setBackground(getResources().getDrawable(R.drawable.date_default));
			setDayOfWeekMask(TUESDAY);
			mWeekRepeatButton3.setBackground(getResources().getDrawable(R.drawable.date_default));
			setDayOfWeekMask(WEDNESDAY);
			mWeekRepeatButton4.setBackground(getResources().getDrawable(R.drawable.date_default));
			setDayOfWeekMask(THURSDAY);
			mWeekRepeatButton5.setBackground(getResources().getDrawable(R.drawable.date_default));
			setDayOfWeekMask(FRIDAY);
			mWeekRepeatButton6.setBackground(getResources().getDrawable(R.drawable.date_default));
			setDayOfWeekMask(SATURDAY);
			mWeekRepeatButton7.setBackground(getResources().getDrawable(R.drawable.date_default));
			setDayOfWeekMask(SUNDAY);
		}
	}

	/**
	 * The top bar back button calls finishActivityAnim without the change check that onKeyDown
	 * performs.
	 */
	@Override
	public void onTopbarLeftButtonSelected()
	{
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed()
	{
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onTopbarRightTextViewSelected()
	{
		save();
	}

	/**
	 * Dispatches the two-hour type, save, repeat-all and weekday views by their ids.
	 */
	private View.OnClickListener myOnClickLisner = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.reminder_edit_type_2hour:

				// Switching to type 4 replaces the name with that type's default text; a click
				// while already type 4 does nothing.
				if (mReminderTypeSelect != 4)
				{
					mReminderTypeSelect = 4;

					updateTypeButtonView();

					updateReminderDefaultName();
				}

				break;

			case R.id.reminder_edit_save:
				save();

				break;

			case R.id.reminder_edit_repeat_all:

				reminderWeekAll();

				break;

			case R.id.reminder_edit_repeat_week1:

				reminderWeekSet(MONDAY, mWeekRepeatButton1, R.drawable.date_selected, R.drawable.date_default);
				break;

			case R.id.reminder_edit_repeat_week2:

				reminderWeekSet(TUESDAY, mWeekRepeatButton2, R.drawable.date_selected, R.drawable.date_default);
				break;

			case R.id.reminder_edit_repeat_week3:

				reminderWeekSet(WEDNESDAY, mWeekRepeatButton3, R.drawable.date_selected, R.drawable.date_default);
				break;

			case R.id.reminder_edit_repeat_week4:

				reminderWeekSet(THURSDAY, mWeekRepeatButton4, R.drawable.date_selected, R.drawable.date_default);
				break;

			case R.id.reminder_edit_repeat_week5:

				reminderWeekSet(FRIDAY, mWeekRepeatButton5, R.drawable.date_selected, R.drawable.date_default);
				break;

			case R.id.reminder_edit_repeat_week6:

				reminderWeekSet(SATURDAY, mWeekRepeatButton6, R.drawable.date_selected, R.drawable.date_default);
				break;

			case R.id.reminder_edit_repeat_week7:

				reminderWeekSet(SUNDAY, mWeekRepeatButton7, R.drawable.date_selected, R.drawable.date_default);
				break;

			default:

				break;
			}
		}
	};

	/**
	 * Time buttons open the picker at the slot's current time, and check buttons toggle the slot.
	 * Each case sets timeFlag first, because the picker's positive listener and
	 * updateReminderTimeView read it.
	 */
	private View.OnClickListener myOnCheckTimeClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.reminder_edit_time1:
				timeFlag = TIME_ONE;

				showTimePickerDialog(mTime1Hour, mTime1Min);
				break;

			case R.id.reminder_edit_check_time1:
				timeFlag = TIME_ONE;

				updateReminderTimeView(mTime1Enable, mTime1Hour, mTime1Min);
				break;

			case R.id.reminder_edit_time2:
				timeFlag = TIME_TWO;

				showTimePickerDialog(mTime2Hour, mTime2Min);
				break;

			case R.id.reminder_edit_check_time2:
				timeFlag = TIME_TWO;

				updateReminderTimeView(mTime2Enable, mTime2Hour, mTime2Min);
				break;

			case R.id.reminder_edit_time3:
				timeFlag = TIME_THREE;

				showTimePickerDialog(mTime3Hour, mTime3Min);
				break;

			case R.id.reminder_edit_check_time3:
				timeFlag = TIME_THREE;

				updateReminderTimeView(mTime3Enable, mTime3Hour, mTime3Min);
				break;

			case R.id.reminder_edit_time4:
				timeFlag = TIME_FOUR;

				showTimePickerDialog(mTime4Hour, mTime4Min);
				break;

			case R.id.reminder_edit_check_time4:
				timeFlag = TIME_FOUR;

				updateReminderTimeView(mTime4Enable, mTime4Hour, mTime4Min);
				break;

			case R.id.reminder_edit_time5:
				timeFlag = TIME_FIVE;

				showTimePickerDialog(mTime5Hour, mTime5Min);
				break;

			case R.id.reminder_edit_check_time5:
				timeFlag = TIME_FIVE;

				updateReminderTimeView(mTime5Enable, mTime5Hour, mTime5Min);
				break;

			default:

				break;
			}
		}
	};
}
