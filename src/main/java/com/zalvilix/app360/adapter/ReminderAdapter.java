/*
 * Shows reminders as list rows, each with a remaining-time label, a type icon chosen by type and
 * enabled flag, the reminder name and an on/off SlipButton. A null list passed to the constructor
 * is replaced by an empty one, so getCount and getItem never see null. Rows are recycled through a
 * ViewHolder tag. The switch gets its listener, database id and initial state when the row is
 * first inflated, and later binds refresh its state and id only while the reminder has time
 * remaining. Flipping a switch starts a background thread that reloads the reminder by id and
 * writes the new enabled flag through MyReminder.updateReminderEnable; when a type 4 reminder is
 * being enabled, the thread first opens ReminderEditActivity.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.ReminderEditActivity;
import com.zalvilix.app360.data.db.MyReminder;
import com.zalvilix.app360.widget.SlipButton;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.widget.MySlipSwitch;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<MyReminder> mReminderList;
	private static final String TAG = "ReminderAdapter";
	
	public ReminderAdapter(Context context, ArrayList<MyReminder> reminderList) {
		mContext = context;
    	mInflater = LayoutInflater.from(context);
    	if (reminderList != null) {
    		mReminderList = reminderList;
    	} else {
    		mReminderList = new ArrayList<MyReminder>();
    	}
	}
	
	 @Override
    public int getCount() {
        return mReminderList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the reminder object itself, while getItemId returns only the position.
        return mReminderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (mReminderList == null || mReminderList.size() == 0) {    		
    		return null;
    	}
    	
    	// Read before the convertView check, because the new-row branch needs this reminder's id
    	// and state to set up the switch.
    	final MyReminder myReminder = mReminderList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.reminder_list_item, null);
            holder = new ViewHolder();
            holder.timeRemain = (TextView) convertView.findViewById(R.id.time_remain);
            holder.timeRemainTitle = (TextView) convertView.findViewById(R.id.time_remain_title);
            
            holder.reminderName = (TextView) convertView.findViewById(R.id.reminder_name);
            holder.reminderType = (ImageButton) convertView.findViewById(R.id.reminder_type);
            holder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.time_remain_zone);
            
            SlipButton slipswitch = (SlipButton) convertView.findViewById(R.id.reminder_switch);
            holder.reminderSwitch = slipswitch;
            // These three calls run only for a newly inflated row. A recycled row keeps its
            // listener, and its id and state are rebound further down only when remainTimeToday is
            // positive.
            slipswitch.setBindDbId(myReminder.id);
            slipswitch.setSwitchState(myReminder.enable != 0);
            slipswitch.SetOnChangedListener(mOnChangedListener);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag(); 
        }
        
        // 显示剩余时间
        long remainTimeToday = myReminder.remainTimeToday;
        LogUtilBase.LogD(TAG, " getview position:"+position+" remainTimeToday:"+remainTimeToday);
        // remainTimeToday is treated as seconds, since the helper adds it as Calendar.SECOND. When
        // it is zero or negative, both labels are hidden with INVISIBLE, which keeps their space
        // in the layout.
        if (remainTimeToday > 0) {
        	holder.timeRemain.setVisibility(View.VISIBLE);
        	holder.timeRemainTitle.setVisibility(View.VISIBLE);
        	// The helper returns "label/HH:mm". The label goes to timeRemain and the time goes to
        	// timeRemainTitle. The long is narrowed to int before the call.
        	String[] remainTimeSplit=remainTimeReadable(mContext, (int)remainTimeToday).split("/");
        	holder.timeRemain.setText(remainTimeSplit[0]);
        	holder.timeRemainTitle.setText(remainTimeSplit[1]);
        	
        	// Enabled reminders draw the remaining time in a highlight colour; disabled ones use a
        	// dark grey.
        	if (myReminder.enable != 0) {
        		holder.timeRemain.setTextColor(Color.rgb(0xC2, 0x40, 0x40));
        	}
        	else {
        		holder.timeRemain.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        	}
        } else {
        	holder.timeRemain.setVisibility(View.INVISIBLE);
        	holder.timeRemainTitle.setVisibility(View.INVISIBLE);
        }
        
        // 显示只有开启时才显示的项目
        if (myReminder.type == 4
        		&& myReminder.enable == 0) {
        	// A disabled type 4 reminder collapses the whole time zone with GONE, so it takes no
        	// space. Other rows keep the zone and only hide its labels when no time remains.
        	holder.mRelativeLayout.setVisibility(View.GONE);
        }
        else {
        	holder.mRelativeLayout.setVisibility(View.VISIBLE);
        }
        
        // Types 4, 0, 5, 2 and 1 each pick one of two drawables by the enabled flag. Any other
        // type sets no image, so a recycled row keeps the icon it showed before.
        if (myReminder.type == 4) {
			if (myReminder.enable != 0) {
				holder.reminderType.setImageResource(R.drawable.reminder_2hour2);
			}
			else {
				holder.reminderType.setImageResource(R.drawable.reminder_2hour1);
			}
		}
		else if (myReminder.type == 0) {
			if (myReminder.enable != 0) {
				holder.reminderType.setImageResource(R.drawable.reminder_blood2);
			}
			else {
				holder.reminderType.setImageResource(R.drawable.reminder_blood1);
			}
			
		}
		else if (myReminder.type == 5) {
			if (myReminder.enable != 0) {
				holder.reminderType.setImageResource(R.drawable.reminder_food2);
			}
			else {
				holder.reminderType.setImageResource(R.drawable.reminder_food1);
			}
		}
		else if (myReminder.type == 2) {
			if (myReminder.enable != 0) {
				holder.reminderType.setImageResource(R.drawable.reminder_sport2);
			}
			else {
				holder.reminderType.setImageResource(R.drawable.reminder_sport1);
			}
		}
		else if (myReminder.type == 1) {
			if (myReminder.enable != 0) {
				holder.reminderType.setImageResource(R.drawable.reminder_medicine2);
			}
			else {
				holder.reminderType.setImageResource(R.drawable.reminder_medicine1);
			}
		}
        
        // 显示提醒名
        holder.reminderName.setText(myReminder.name);
        
        // 显示开关
        if (remainTimeToday > 0) {
        	// The switch is shown, and rebound to this reminder's state and id, only when time
        	// remains. Otherwise it is hidden and keeps the id from its earlier binding.
        	holder.reminderSwitch.setVisibility(View.VISIBLE);
        	holder.reminderSwitch.updateSwitchState(myReminder.enable != 0);
        	holder.reminderSwitch.setBindDbId(myReminder.id);
        } else {
        	holder.reminderSwitch.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    
    SlipButton.OnChangedListener mOnChangedListener = new SlipButton.OnChangedListener() {
        
        @Override
        public void OnChanged(final boolean CheckState, final int bindDbId) {
        	// Each change starts its own thread, so the database read and write run off the UI
        	// thread.
        	new Thread(new Runnable() {
				
				@Override
				public void run() {
	                // Locking on mContext makes these updates run one at a time with each other,
	                // and with any other code that synchronises on the same Context object.
	                synchronized (mContext) {
			            try {
			                // The row is read again by id so that only its enabled flag changes.
			                // Any exception in this block is printed and logged, and an exception
			                // before updateReminderEnable skips the write.
			                MyReminder reminderInfo = MyReminder.queryReminderWithId(mContext, bindDbId);
			                reminderInfo.enable = CheckState ? 1 : 0;
			                // For a type 4 reminder being switched on, the edit screen is started
			                // from this worker thread before the new flag is saved.
			                if (reminderInfo.type == 4 && reminderInfo.enable == 1) {
				    			Intent reminderIntent = new Intent(mContext, ReminderEditActivity.class);
				    			reminderIntent.putExtra("com.zalvilix.reminder.id", reminderInfo.id);
				    			mContext.startActivity(reminderIntent);
				    		}
			                LogUtilBase.LogD(TAG, "get view switch to enable id:"+reminderInfo.id+" enable:"+reminderInfo.enable);
							MyReminder.updateReminderEnable(mContext, reminderInfo.enable, reminderInfo.id);
							LogUtilBase.LogD(TAG, "get view switch to enable end.");
						} catch (Exception e) {
							e.printStackTrace();
							LogUtilBase.LogD(TAG, " exception doing switch !");
						}
		            }
				}
			}).start();
        }
    };
    
    /**
     * Does the same read-and-write as mOnChangedListener, for a MySlipSwitch, but never opens the
     * edit screen.
     */
    MySlipSwitch.OnSwitchListener myListenerSwitch = new MySlipSwitch.OnSwitchListener() {
        
        @Override
        public void onSwitched(final boolean CheckState, final int bindDbId) {
        	new Thread(new Runnable() {
				
				@Override
				public void run() {
	                synchronized (mContext) {
			            try {
			                MyReminder reminderInfo = MyReminder.queryReminderWithId(mContext, bindDbId);
			                reminderInfo.enable = CheckState ? 1 : 0;
			                LogUtilBase.LogD(TAG, "get view switch to enable id:"+reminderInfo.id+" enable:"+reminderInfo.enable);
							MyReminder.updateReminderEnable(mContext, reminderInfo.enable, reminderInfo.id);
							LogUtilBase.LogD(TAG, "get view switch to enable end.");
						} catch (Exception e) {
							e.printStackTrace();
							LogUtilBase.LogD(TAG, " exception doing switch !");
						}
		            }
				}
			}).start();
        }
    };
    
    /**
     * Adds remainTime seconds to the current time and formats the result as "label/HH:mm". The
     * label is the today string, the tomorrow string, or the day difference followed by the days
     * string.
     */
    private String remainTimeReadable(Context context, int remainTime) {
    	Calendar cal = Calendar.getInstance();
		int nowDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
    	int nowYear = cal.get(Calendar.YEAR);
    	int nowYearDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
    	cal.add(Calendar.SECOND, remainTime);
    	int toDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
    	int toYear = cal.get(Calendar.YEAR);
		// A target in the next year is raised by this year's length so the day difference stays
		// positive. Example: on day 365 of a 365-day year, two days ahead lands on day 2, and 2 +
		// 365 - 365 = 2.
		if (toYear > nowYear) {
			toDayOfYear += nowYearDays;
		}
		int diffDays = toDayOfYear - nowDayOfYear;
		String result = "";
		// Example: at 22:30 with remainTime 3600, the target is 23:30 the same day, so diffDays is
		// 0 and the result is the today string, a slash and "23:30". At 23:30 the same input gives
		// the tomorrow string with "00:30".
		if (diffDays == 0) {
			result = context.getString(R.string.reminder_time_readable_today) + "/" 
					+ String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		} else if (diffDays == 1) {
			result = context.getString(R.string.reminder_time_readable_tomorrow) + "/" 
					+ String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		} else {
			result = diffDays + context.getString(R.string.reminder_time_readable_days) 
					+ "/" + String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		}
		return result;
    }

	/**
	 * Views of one reminder row, kept in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView timeRemain;
		TextView timeRemainTitle;
		TextView reminderName;
		ImageButton reminderType;
		RelativeLayout mRelativeLayout;
		SlipButton reminderSwitch;
    }
}
