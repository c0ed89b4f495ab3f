/*
 * Feeds a home-screen reminder widget. On each update it loads reminders from the database into a
 * static list, builds a RemoteViews from the first entry's name and remaining time, and pushes it
 * to each widget id passed in. The widget's item and button send broadcasts back to this provider
 * with CLICK_ACTION or ADD_ACTION, and onReceive turns these into launches of MainReminderActivity
 * before passing the intent to the base class. updateAllWidgets forces a refresh by sending the
 * standard update broadcast with all current widget ids, which the base onReceive routes to
 * onUpdate.
 */
package com.zalvilix.app360.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;

import com.zalvilix.app360.MainReminderActivity;
import com.zalvilix.app360.data.db.MyReminder;
import com.zalvilix.app360.utils.Utils;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.utils.LogUtilBase;

import java.util.ArrayList;

/**
 * Home-screen widget that shows the next reminder (enabled ones first, then the nearest) with its
 * remaining time. It routes taps to MainReminderActivity.
 */
public class ReminderWidgetProvider extends AppWidgetProvider {
	private static final String TAG = "ReminderWidgetProvider";
	
	public final static String ADD_ACTION = "com.zalvilix.reminder.widget.REFRESH";
	public final static String CLICK_ACTION = "com.zalvilix.reminder.widget.CLICK";
	
	/**
	 * Static, so the list filled in onUpdate is visible to whichever provider instance handles the
	 * next broadcast. getMReminderList creates it on first use, and buildUpdate reads only index
	 * 0.
	 */
	private static ArrayList<MyReminder> mReminderList = null;
	
	public ReminderWidgetProvider() {
	}
	public static ArrayList<MyReminder> getMReminderList(){
		if(mReminderList == null){
			mReminderList = new ArrayList<MyReminder>();
		}
		return mReminderList;
	}
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		LogUtilBase.LogD(TAG, "onDeleted");
	}

	@Override
	public void onDisabled(Context context) {
		LogUtilBase.LogD(TAG, "onDisabled");
	}

	@Override
	public void onEnabled(Context context) {
		LogUtilBase.LogD(TAG, "onEnabled");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtilBase.LogD(TAG, "action"+action);
		//按钮操作
		if(action.equals(ADD_ACTION)){
			// Start the MainReminderActivity with the add request
			Intent launchIntent = new Intent(context, MainReminderActivity.class);
			// A receiver context has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed to
			// start the activity from here.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.putExtra("notify", "add_2hour");
			context.startActivity(launchIntent);
		}else if(action.equals(CLICK_ACTION)){
			// Start the MainReminderActivity to see the list
			Intent launchIntent = new Intent(context, MainReminderActivity.class);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		}

		// The base class still runs after the custom actions, so the ACTION_APPWIDGET_UPDATE sent
		// by updateAllWidgets reaches onUpdate.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		//从数据库加载提醒数据
		MyReminder.loadReminderFromDBForWidget(context, getMReminderList());
		
		// The list is loaded once before the loop and the same views are rebuilt for every id, so
		// all instances show the same reminder.
		for(int i = 0;i < appWidgetIds.length; i++){
			// Builds run one at a time under a lock on the context; an exception for one id is
			// logged, and the loop goes on to the next.
			synchronized (context) {
				try {
					appWidgetManager.updateAppWidget(appWidgetIds[i], buildUpdate(context));
					LogUtilBase.LogD(TAG, "onUpdate"+i);
				} catch (Exception e) {
					LogUtilBase.LogD(TAG, Log.getStackTraceString(e));
				}
			}
		}
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	public RemoteViews buildUpdate(Context context) {
		LogUtilBase.LogD(TAG, "RemoteViews");
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.widget_reminder);
        
        int top = R.id.widgetReminderTopTextView;
        int bottom = R.id.widgetReminderBottomTextView;
        int title = R.id.widgetReminderTitleTextView;
        // A null or empty list shows the empty hint with blank time fields.
        if(mReminderList != null && mReminderList.size() != 0){
    		MyReminder remindData = mReminderList.get(0);
    		//设置之前要写剩余时间和剩余时间以及标题
    		long remainTimeToday = remindData.remainTimeToday;
    		// Only a positive remaining time is shown. The value is narrowed to int before
    		// formatting, and the readable string is split at "/": "A/B" puts A on the top line
    		// and B on the bottom.
    		if(remainTimeToday > 0){
    			String remainTimeToDayStr = Utils.remainTimeReadable(context, (int) remainTimeToday);
    			String[] split = remainTimeToDayStr.split("/");
    			updateViews.setTextViewText(top, split[0]);
    			updateViews.setTextViewText(bottom, split[1]);
    			
    			// Enabled reminders get a red top line and disabled ones dark gray.
    			if(remindData.enable != 0){
    				updateViews.setTextColor(top, Color.rgb(194, 64, 64));
    			}else{
    				updateViews.setTextColor(top, Color.rgb(51, 51, 51));
    			}
    		}else{
    			updateViews.setTextViewText(top, "");
    			updateViews.setTextViewText(bottom, "");
    		}
    		updateViews.setTextViewText(title, remindData.name);
        }else{
        	updateViews.setTextViewText(top, "");
			updateViews.setTextViewText(bottom, "");
			updateViews.setTextViewText(title, context.getString(R.string.reminder_empty_hint));
        }
        
        //设置widget点击事件 到MainReminderActivity
        Intent clickItentIntent = new Intent(context, ReminderWidgetProvider.class);
        clickItentIntent.setAction(CLICK_ACTION);
        // Both PendingIntents use request code 0 but have different actions, so the system keeps
        // them apart; FLAG_UPDATE_CURRENT reuses a matching one and replaces its extras.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, clickItentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.widgetReminderItem, clickPendingIntent);
        
        // 设置widget 添加事件 到MainReminderActivity
        Intent refreshIntent = new Intent(context, ReminderWidgetProvider.class);
        refreshIntent.setAction(ADD_ACTION);
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.widgetReminderRightButton, refreshPendingIntent);
        return updateViews;
    }
	
	public static void updateAllWidgets(Context context) {
        LogUtilBase.LogD(TAG, "updateAllWidgets");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName compName = new ComponentName(context, ReminderWidgetProvider.class);
        Intent intent = new Intent(context, ReminderWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // getAppWidgetIds lists every placed instance of this provider; with none placed, onUpdate
        // still loads the data, but its loop does nothing.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager.getAppWidgetIds(compName));
        context.sendBroadcast(intent);
    }
}
