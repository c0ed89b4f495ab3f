/*
 * Turns reminder alarm broadcasts into alerts: the text before the first underscore in the action
 * picks the reminder type, and each known type posts a status-bar notification and plays a sound
 * through AudioManager. The medicine, sport, food, blood and 2hour types also show an overlay
 * dialog that wakes the screen and lifts the keyguard. The screen wake lock is released by a
 * timer, and the keyguard is restored by a one-shot PowerReceiver at the next screen-off. After
 * any broadcast, a background thread reschedules every reminder and resets their display. The
 * notify helpers build a PendingIntent to an activity named by string and post under a random id
 * from 0 to 10000.
 */
package com.zalvilix.app360.receiver;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvilix.app360.MainReminderActivity;
import com.zalvilix.app360.data.db.MyReminder;
import com.zalvilix.app360.data.model.ShortCutsType;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.AudioManager;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.utils.LogUtilBase;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

// 闹钟响应组件
public class ReminderReceiver extends BroadcastReceiver {

	private static final String TAG = "reminder2-receiver";

	@Override
	public void onReceive(final Context context, Intent intent) {

		// Calendar.MONTH is zero-based, so the logged month is one less than the calendar month
		// (January logs as 0).
		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		LogUtilBase.LogD(TAG, ("reminder onReceive action:" + intent.getAction() + " month:" + month + " day:" + day + " hour:" + hour + " min:" + min));

		String type = "";
		// The action must be non-null, because indexOf is called on it directly.
		String action = intent.getAction();
		// For an action such as "medicine_3", divide is 8 and type becomes "medicine"; with no
		// underscore, or one at index 0, type stays empty, no branch matches, and only the refresh
		// thread below runs.
		int divide = action.indexOf('_');
		if (divide > 0)
			type = action.substring(0, divide);

		LogUtilBase.LogD(TAG, (" reminder type is " + type));

		// Repeat reminders raise no alert here; they only reach the shared refresh at the end of
		// onReceive.
		if (type.equals("repeat")) {
			// 重复

		} else if (type.equals("bloodDetail")) {

			String message = intent.getStringExtra("message");
			String uid = intent.getStringExtra("uid");
			long testTime = intent.getLongExtra("testTime", 0);
			int testType = intent.getIntExtra("testType", 0);
			// The value is read under the key "vaule", so the sender must use exactly that key;
			// without it the value is 0.01.
			double testValue = intent.getDoubleExtra("vaule", 0.01);
			// This branch reads its flag from "blood_timeFlag", while the bloodPressure branch
			// reads "timeFlag".
			long timeFlag = intent.getLongExtra("blood_timeFlag", 0);

			// 血糖详细数据（挂靠闹钟的）
			ReminderReceiver.notifyBloodReminder(context, message, uid, testTime, testType, testValue, timeFlag);
			// Plays the user's default notification sound instead of a bundled clip, and shows no
			// dialog.
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
			AudioManager.getInstance(context).startVoicePrompt(1, uri);
			LogUtilBase.LogD(TAG, "reminder receiver update id:" + timeFlag);

		} else if (type.equals("medicine")) {
			// 提示
			ReminderReceiver.notifyReminder(context, ShortCutsType.SCT_MEDICINE_MANAGE);

			// 闹钟显示
			showReminderDialog(context, type);
			// 闹钟提示音
			if (AppConfig.getConfigInt("appReminderSoundType", 1) == 1) {
				// An appReminderSoundType of 1, which is also the default when unset, selects the
				// spoken clip for this reminder type; any other value selects the shared music
				// clip. The sport, food, blood and 2hour branches follow the same rule.
				AudioManager.getInstance(context).startVoicePrompt(R.raw.reminder_yuyin_medi, 3);
			} else {
				AudioManager.getInstance(context).startVoicePrompt(R.raw.reminder_music, 3);
			}

			// The id is only logged; nothing else in this method uses it.
			int id = intent.getIntExtra("id", 0);
			LogUtilBase.LogD(TAG, "reminder receiver update id:" + id);

		} else if (type.equals("sport")) {
			LogUtilBase.LogD(TAG, "reminder sport do notify");
			// 提示
			ReminderReceiver.notifyReminder(context, ShortCutsType.SCT_SPORT_MANAGE);
			// 闹钟显示
			showReminderDialog(context, type);
			// 闹钟提示音
			if (AppConfig.getConfigInt("appReminderSoundType", 1) == 1) {
				AudioManager.getInstance(context).startVoicePrompt(R.raw.reminder_yuyin_sport, 3);
			} else {
				AudioManager.getInstance(context).startVoicePrompt(R.raw.reminder_music, 3);
			}
			int id = intent.getIntExtra("id", 0);
			LogUtilBase.LogD(TAG, "reminder receiver update id:" + id);

		} else if (type.equals("food")) {
			LogUtilBase.LogD(TAG, "reminder food do notify");
			// 提示
			ReminderReceiver.notifyReminder(context, ShortCutsType.SCT_FOOD_MANAGE);
			// 闹钟显示
			showReminderDialog(context, type);
			// 闹钟提示音
			if (AppConfig.getConfigInt("appReminderSoundType", 1) == 1) {
				AudioManager.getInstance(context).startVoicePrompt(R.raw.reminder_yuyin_food, 3);
			} else {
				AudioManager.getInstance(context).startVoicePrompt(R.raw.reminder_music, 3);
			}
			int id = intent.getIntExtra("id", 0);
			LogUtilBase.LogD(TAG, "reminder receiver update id:" + id);

		} else if (type.equals("blood")) {
			// 提示
			ReminderReceiver.notifyReminder(context, ShortCutsType.SCT_BLOOD_CHECK);
			// 闹钟显示
			showReminderDialog(context, type);
			// 闹钟提示音
			if (AppConfig.getConfigInt("appReminderSoundType", 1) == 1) {
				AudioManager.getInstance(context).startVoicePrompt(R.raw.reminder_yuyin_blood, 3);
			} else {
				AudioManager.getInstance(context).startVoicePrompt(R.raw.reminder_music, 3);
			}

			int id = intent.getIntExtra("id", 0);
			LogUtilBase.LogD(TAG, "reminder receiver delete id:" + id);

		} else if (type.equals("2hour")) {
			// 餐后2小时测血糖
			String name = intent.getStringExtra("name");
			// The name extra becomes both the ticker and the content text, so a missing extra
			// leaves both empty.
			ReminderReceiver.notifyBlood2HOur(context, name);
			// 闹钟显示
			showReminderDialog(context, type);
			// 闹钟提示音
			if (AppConfig.getConfigInt("appReminderSoundType", 1) == 1) {
				AudioManager.getInstance(context).startVoicePrompt(R.raw.reminder_yuyin_blood, 3);
			} else {
				AudioManager.getInstance(context).startVoicePrompt(R.raw.reminder_music, 3);
			}

			int id = intent.getIntExtra("id", 0);
			LogUtilBase.LogD(TAG, "reminder receiver delete id:" + id);

		} else if (type.equals("other")) {

			String name = intent.getStringExtra("name");
			// Other reminders get a notification that opens MainReminderActivity and always play
			// the music clip, whatever the sound setting; no dialog is shown.
			notify(context, name);
			AudioManager.getInstance(context).startVoicePrompt(R.raw.reminder_music, 3);
			int id = intent.getIntExtra("id", 0);
			LogUtilBase.LogD(TAG, "reminder receiver update id:" + id);

		} else if (type.equals("bloodPressure")) {
			String message = intent.getStringExtra("message");
			String uid = intent.getStringExtra("uid");
			long checkTime = intent.getLongExtra("checkTime", 0);
			int checkType = intent.getIntExtra("checkType", 0);
			long timeFlag = intent.getLongExtra("timeFlag", 0);

			// Uses the same flow as bloodDetail, but opens the blood pressure detail activity and
			// sends no measured value.
			ReminderReceiver.notifyBloodPressureReminder(context, message, uid, checkTime, checkType, timeFlag);
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
			AudioManager.getInstance(context).startVoicePrompt(1, uri);

		}

		// Runs after every broadcast, including unknown types, off the main thread so onReceive
		// returns quickly.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each broadcast starts its own thread, and the class-wide lock keeps two
				// refreshes from rescheduling alarms at the same time.
				synchronized (ReminderReceiver.class) {
					LogUtilBase.LogD(TAG, "receiver update all reminder");

					// 再次更新alarm
					if (!MyReminder.updateAllReminder(context)) {
						// 如需更新，则写入更新日期
						MyReminder.updateReminderRefreshStamp(context);
					}

					// 重置所有提醒的显示
					MainReminderActivity.resetAllReminder(context);
				}
			}
		}).start();
	}

	// 在UI线程中执行
	private void showReminderDialog(final Context context, String type) {
		// The resource is a format string with one placeholder for the activity word; a type not
		// listed below would leave it unformatted.
		String msg = context.getResources().getString(R.string.reminder_message);
		// Blood checks and the 2-hours-after-meal check share the same wording.
		if (type.equals("blood") || type.equals("2hour")) {
			msg = String.format(msg, "血糖检测");
		} else if (type.equals("medicine")) {
			msg = String.format(msg, "用药");
		} else if (type.equals("food")) {
			msg = String.format(msg, "吃饭");
		} else if (type.equals("sport")) {
			msg = String.format(msg, "运动");
		}

		// Inflated without a parent, because the dialog takes over the view through setView.
		View layout = LayoutInflater.from(context).inflate(R.layout.reminder_dialog, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		final AlertDialog dialog = builder.create();
		// With outside touches ignored, the button is the only way to dismiss the dialog and stop
		// the sound.
		dialog.setCanceledOnTouchOutside(false);
		// A system-alert window can appear from a receiver context with no activity; Android
		// requires the SYSTEM_ALERT_WINDOW permission for it.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);// 设置悬浮提醒框

		TextView textView = (TextView) layout.findViewById(R.id.reminder_msg_text);
		textView.setText(msg);

		View button = layout.findViewById(R.id.reminder_dialog_btn);
		// Stopping the prompt before dismissing ties the end of the sound to the user confirming
		// the reminder.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 提示音结束
				AudioManager.getInstance(context).stopVoicePrompt();
				dialog.dismiss();
			}
		});
		// new Handler() binds to the current thread's Looper, which is the main thread inside
		// onReceive, so show() runs after onReceive returns.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				dialog.show();
			}
		});
		// Runs at once, before the posted show(), so the screen is already waking when the dialog
		// appears.
		wakeUpAndUnlock(context);
	}

	/**
	 * 唤醒屏幕并且解锁
	 */
	private void wakeUpAndUnlock(Context context)
	{
		// 获取键盘锁管理器对象
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// The lock is created on every call, but it only changes anything when disableKeyguard is
		// reached.
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
		// 解锁
		if (km.inKeyguardRestrictedInputMode()) {
			// The keyguard is disabled only when the device is currently locked.
			kl.disableKeyguard();
		}
		// 获取电源管理器对象
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at a dim level, and ON_AFTER_RELEASE keeps it
		// on a little longer after release.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "bright");
		// A freshly created lock is not held, so this always acquires it.
		if (!wl.isHeld()) {
			// 点亮屏幕
			wl.acquire();
		}
		// Registered on the application context so it outlives this receiver; each dialog
		// registers its own PowerReceiver, and that receiver removes itself.
		context.getApplicationContext().registerReceiver(new PowerReceiver(kl), new IntentFilter("android.intent.action.SCREEN_OFF"));
		final PowerManager.WakeLock wll = wl;
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, independent of whether the dialog is still
				// showing.
				wll.release();
			}
		}, 15000);// 过15秒后释放唤醒锁
	}

	/**
	 * Holds the keyguard lock disabled in wakeUpAndUnlock and restores the keyguard at the first
	 * screen-off after the alert.
	 */
	private class PowerReceiver extends BroadcastReceiver {

		private KeyguardManager.KeyguardLock mKeyguardLock;

		public PowerReceiver(KeyguardManager.KeyguardLock kl) {
			mKeyguardLock = kl;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Unregistering straight after re-enabling makes each registration act only once.
				mKeyguardLock.reenableKeyguard();
				context.getApplicationContext().unregisterReceiver(this);
			}
		}

	}

	/**
	 * Posts a notification that opens the blood pressure detail activity, passing uid, check time,
	 * check type and timeFlag as extras.
	 */
	private static void notifyBloodPressureReminder(Context paramContext, String name, String uid, long time, int state, long timeFlag) {
		NotificationManager localNotificationManager = (NotificationManager) paramContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		String title = paramContext.getResources().getString(com.selritia.device.R.string.app_name);
		// A random action makes each Intent differ under filterEquals, so with request code 0 and
		// FLAG_UPDATE_CURRENT every notification gets its own PendingIntent instead of overwriting
		// an earlier one's extras.
		String action = "" + (Math.rint(Math.random() * 10000));
		Intent localIntent = new Intent();
		// The target is named by string, so it must match the activity's full class name in
		// package "com.zalvilix.app360_2".
		localIntent.setClassName("com.zalvilix.app360_2", "com.zalvilix.app360.BloodPressureDataDetailActivity");
		localIntent.setAction(action);
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		localIntent.putExtra("bloodPressure_uid", uid);
		localIntent.putExtra("bloodPressure_time", time);
		localIntent.putExtra("bloodPressure_state", state);
		localIntent.putExtra("bloodPressure_timeFlag", timeFlag);

		PendingIntent localPendingIntent = PendingIntent.getActivity(paramContext, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The ticker text comes from a string resource; name is shown as the content text under
		// the app-name title.
		Notification localNotification = new Notification(R.drawable.remind_blood, paramContext.getString(R.string.blood_pressure_reminder_title), System.currentTimeMillis());
		localNotification.setLatestEventInfo(paramContext, title, name, localPendingIntent);

		localNotification.defaults |= Notification.DEFAULT_VIBRATE;
		localNotification.defaults |= Notification.DEFAULT_LIGHTS;

		localNotification.defaults |= Notification.DEFAULT_VIBRATE;

		// Pattern in milliseconds: start after 0, vibrate 100, pause 200, vibrate 300.
		localNotification.vibrate = new long[] { 0, 100, 200, 300 };
		// The notification alerts once and is removed when tapped.
		localNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		localNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Math.rint(Math.random() * 10000) gives an id from 0 to 10000.
		localNotificationManager.notify((int) (Math.rint(Math.random() * 10000)), localNotification);
	}

	/**
	 * Opens MainReminderActivity with the text in the "notify" extra. The Intent has no varying
	 * action, so all calls share one PendingIntent, and each call updates its notify extra.
	 */
	public static void notify(Context paramContext, String paramString) {
		NotificationManager localNotificationManager = (NotificationManager) paramContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		String title = paramContext.getResources().getString(com.selritia.device.R.string.app_name);

		Intent localIntent = new Intent(paramContext, MainReminderActivity.class);
		localIntent.putExtra("notify", paramString);
		localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent localPendingIntent = PendingIntent.getActivity(paramContext, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification localNotification = new Notification(R.drawable.new_icon, paramString, System.currentTimeMillis());
		localNotification.setLatestEventInfo(paramContext, title, paramString, localPendingIntent);
		localNotification.defaults |= Notification.DEFAULT_VIBRATE;
		localNotification.vibrate = new long[] { 0, 100, 200, 300 };
		localNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		localNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		localNotification.defaults |= Notification.DEFAULT_LIGHTS;
		localNotification.defaults |= Notification.DEFAULT_VIBRATE;

		localNotificationManager.notify((int) (Math.rint(Math.random() * 10000)), localNotification);
	}

	/**
	 * Opens the blood code input activity with no extras; name is used as both ticker and content
	 * text.
	 */
	public static void notifyBlood2HOur(Context paramContext, String name) {
		NotificationManager localNotificationManager = (NotificationManager) paramContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		String title = paramContext.getResources().getString(com.selritia.device.R.string.app_name);

		Intent localIntent = new Intent();
		localIntent.setClassName("com.zalvilix.app360_2", "com.zalvilix.app360.BloodCodeInputActivity");
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent localPendingIntent = PendingIntent.getActivity(paramContext, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification localNotification = new Notification(R.drawable.remind_blood_2hour, name, System.currentTimeMillis());
		localNotification.setLatestEventInfo(paramContext, title, name, localPendingIntent);

		localNotification.defaults |= Notification.DEFAULT_VIBRATE;
		localNotification.defaults |= Notification.DEFAULT_LIGHTS;
		localNotification.vibrate = new long[] { 0, 100, 200, 300 };
		localNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		localNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		localNotificationManager.notify((int) (Math.rint(Math.random() * 10000)), localNotification);
	}

	/**
	 * Works like notifyBloodPressureReminder, but targets the blood data detail activity with
	 * blood_* extras that include the measured value.
	 */
	public static void notifyBloodReminder(Context paramContext, String name, String uid, long time, int state, double value, long timeFlag) {
		NotificationManager localNotificationManager = (NotificationManager) paramContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		String title = paramContext.getResources().getString(com.selritia.device.R.string.app_name);

		// The random action keeps each notification's PendingIntent and extras separate, as in
		// notifyBloodPressureReminder.
		String action = "" + (Math.rint(Math.random() * 10000));
		Intent localIntent = new Intent();
		localIntent.setClassName("com.zalvilix.app360_2", "com.zalvilix.app360.BloodDataDetailActivity");
		localIntent.setAction(action);
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		localIntent.putExtra("blood_uid", uid);
		localIntent.putExtra("blood_time", time);
		localIntent.putExtra("blood_state", state);
		localIntent.putExtra("blood_value", value);
		localIntent.putExtra("blood_timeFlag", timeFlag);

		PendingIntent localPendingIntent = PendingIntent.getActivity(paramContext, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification localNotification = new Notification(R.drawable.remind_blood, paramContext.getString(R.string.reminder_type_blood_default), System.currentTimeMillis());
		localNotification.setLatestEventInfo(paramContext, title, name, localPendingIntent);

		localNotification.defaults |= Notification.DEFAULT_VIBRATE;
		localNotification.defaults |= Notification.DEFAULT_LIGHTS;
		localNotification.vibrate = new long[] { 0, 100, 200, 300 };

		localNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		localNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		localNotificationManager.notify((int) (Math.rint(Math.random() * 10000)), localNotification);
	}

	/**
	 * 根据提醒类型设置通知的跳转页面、图标和提示文字
	 * 
	 * @param paramContext
	 * @param type
	 */
	public static void notifyReminder(Context paramContext, ShortCutsType type) {
		// Chooses the target activity, icon and default text from the ShortCutsType.
		NotificationManager localNotificationManager = (NotificationManager) paramContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		String title = paramContext.getResources().getString(com.selritia.device.R.string.app_name);

		// For a type not matched below, these defaults remain: an empty class name, the generic
		// icon and empty text.
		String className = "";
		int iconId = R.drawable.new_icon;
		String name = "";
		if (type == ShortCutsType.SCT_BLOOD_CHECK) {
			className = "com.zalvilix.app360.BloodCodeInputActivity";
			iconId = R.drawable.remind_blood;
			name = paramContext.getString(R.string.reminder_type_blood_default);
		} else if (type == ShortCutsType.SCT_SPORT_MANAGE) {
			className = "com.zalvilix.app360.MainPedoMeterActivity";
			iconId = R.drawable.remind_pedometer;
			name = paramContext.getString(R.string.reminder_type_sport_default);
		} else if (type == ShortCutsType.SCT_FOOD_MANAGE) {
			className = "com.zalvilix.app360.DietActivity";
			iconId = R.drawable.remind_food;
			name = paramContext.getString(R.string.reminder_type_food_default);
		} else if (type == ShortCutsType.SCT_MEDICINE_MANAGE) {
			className = "com.zalvilix.app360.MainMedicineManageActivity";
			iconId = R.drawable.remind_medicine;
			name = paramContext.getString(R.string.reminder_type_medicine_default);
		}

		Intent localIntent = new Intent();
		// Intents to different classes are distinct, so each reminder type shares one
		// PendingIntent.
		localIntent.setClassName("com.zalvilix.app360_2", className);
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent localPendingIntent = PendingIntent.getActivity(paramContext, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification localNotification = new Notification(iconId, name, System.currentTimeMillis());
		localNotification.setLatestEventInfo(paramContext, title, name, localPendingIntent);

		localNotification.defaults |= Notification.DEFAULT_VIBRATE;
		localNotification.defaults |= Notification.DEFAULT_LIGHTS;
		localNotification.defaults |= Notification.DEFAULT_VIBRATE;
		localNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		localNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		localNotification.vibrate = new long[] { 0, 100, 200, 300 };

		localNotificationManager.notify((int) (Math.rint(Math.random() * 10000)), localNotification);
	}
}
