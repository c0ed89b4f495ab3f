/*
 * Static helpers shared across the app, mostly independent of one another. Home-screen shortcuts
 * are built by resolving each ShortCutsType to an activity class, icon and label through
 * getShortCutsNeed, then passing them to ShortCutsUtil. Cache cleanup runs on background threads
 * and records its time in AppConfig under "appCleanTime", which cleanCacheFileByTime reads to
 * decide whether to clean again. Debug logging pairs getFileOutputStreamInstance, which opens and
 * caches one appending stream to a rotating debug.log, with output, which writes timestamped lines
 * to logcat, that stream or both. The rest are small conversions and device checks: readable
 * reminder times, payment periods, audio, BLE, airplane mode and keyboard hiding.
 */
package com.zalvilix.app360.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zalvilix.app360.BloodDetectionActivity;
import com.zalvilix.app360.DietActivity;
import com.zalvilix.app360.IndexActivity;
import com.zalvilix.app360.MainBaoDianActivity;
import com.zalvilix.app360.MainBloodPressureActivity;
import com.zalvilix.app360.MainMedicineManageActivity;
import com.zalvilix.app360.MainPedoMeterActivity;
import com.zalvilix.app360.MainReminderActivity;
import com.zalvilix.app360.MainSettingsActivity;
import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.data.model.ModelItem;
import com.zalvilix.app360.data.model.ShortCutsType;
import com.zalvilix.app360.receiver.StartUpReceiver;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.FileUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.ShortCutsUtil;
import com.zalvilix.lib.utils.StringUtilBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {
	
	private static final String TAG = "Utils";
	/**
	 * Mode values for output; MODE_ALL equals MODE_LOGCAT | MODE_FILE, but output compares modes
	 * with == rather than testing bits.
	 */
	public static final int MODE_NONE = 0x0;
	public static final int MODE_LOGCAT = 0x0001;
	public static final int MODE_FILE = 0x0002;
	public static final int MODE_ALL = 0x0003;
	
	public static String apkDownloadUrl = Const.APK_DOWNLOAD_URL;
	
	/**
	 * One stream shared by every caller of getFileOutputStreamInstance; once opened it is returned
	 * as is and never reopened here.
	 */
	static FileOutputStream mFileOutputStreamInstance=null;
	
	/**
	 * create quick shortcuts
	 * @param context
	 */
	public static void createSystemShortCuts(Context context) {
		// Each item's flagId is used as an ordinal into ShortCutsType.values(), so it must lie
		// between 0 and the enum's size minus one, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		ArrayList<ModelItem> shortCutItems = ModelItem.getShortcutItems();
		for (int iLoop=0; iLoop<shortCutItems.size(); iLoop++) {
			ModelItem modelItem = shortCutItems.get(iLoop);
			
			ShortCutsType type = ShortCutsType.values()[modelItem.flagId];
			addShortCut(context, type);
		}
		
	}
	
	public static void addShortCut(Context context, ShortCutsType type) {
		// The returned array always has three slots in a fixed order: activity class, icon
		// resource id, label resource id; the casts below depend on that order.
		Object[] obj = getShortCutsNeed(type);
		
		Class addClass = (Class) obj[0];
		int iconId = ((Integer) obj[1]).intValue();
		int stringId = ((Integer) obj[2]).intValue();
		
		ShortCutsUtil.createShortCut(context, addClass, iconId, stringId);
	}
	
	public static void deleteShortCut(Context context, ShortCutsType type) {
		Object[] obj = getShortCutsNeed(type);
		
		Class addClass = (Class) obj[0];
		int iconId = ((Integer) obj[1]).intValue();
		int stringId = ((Integer) obj[2]).intValue();
		
		ShortCutsUtil.deleteShortCut(context, addClass, iconId, stringId);
	}
	
	/**
	 * Maps a shortcut type to {activity class, drawable id, string id} through an if/else chain. A
	 * type matched by no branch yields {null, 0, 0}.
	 */
	public static Object[] getShortCutsNeed(ShortCutsType type) {
		Class addClass = null;
		int iconId = 0;
		int stringId = 0;
		
		if(type == ShortCutsType.SCT_BLOOD_CHECK) {
			addClass = BloodDetectionActivity.class;
			iconId = R.drawable.icon_blood_check;
			stringId = R.string.main_blood_title;
		}
		else if(type == ShortCutsType.SCT_BLOOD_PRESSURE_CHECK) {
			addClass = MainBloodPressureActivity.class;
			iconId = R.drawable.icon_blood_pressure;
			stringId = R.string.main_blood_pressure_title;
		}
		else if(type == ShortCutsType.SCT_SPORT_MANAGE) {
			addClass = MainPedoMeterActivity.class;
			iconId = R.drawable.icon_sport;
			stringId = R.string.main_sport_manage_title;
		}
		else if(type == ShortCutsType.SCT_FOOD_MANAGE) {
			addClass = DietActivity.class;
			iconId = R.drawable.icon_food;
			stringId = R.string.main_food_title;
		}
		else if(type == ShortCutsType.SCT_MEDICINE_MANAGE) {
			addClass = MainMedicineManageActivity.class;
			iconId = R.drawable.icon_medicine;
			stringId = R.string.main_medicine_manage_title;
		}
		else if(type == ShortCutsType.SCT_REMINDER_MANAGE) {
			addClass = MainReminderActivity.class;
			iconId = R.drawable.icon_reminder;
			stringId = R.string.main_reminder_manage_title;
		}
		else if(type == ShortCutsType.SCT_BAODIAN) {
			addClass = MainBaoDianActivity.class;
			iconId = R.drawable.icon_baodian;
			stringId = R.string.main_diet_title;
		}
		else if(type == ShortCutsType.SCT_ZIXUN_DOCTOR) {
			addClass = IndexActivity.class;
			iconId = R.drawable.icon_zixun;
			stringId = R.string.main_blood_zixun_title;
		}
		
		return new Object[]{addClass, iconId, stringId};
	}

	/**
	 * Returns the same label id that getShortCutsNeed uses for each type, or 0 for an unmatched
	 * type; the two chains must be edited together to keep labels consistent.
	 */
	public static int getShortcutName(ShortCutsType type) {
		int stringId = 0;
		
		if(type == ShortCutsType.SCT_BLOOD_CHECK) {
			stringId = R.string.main_blood_title;
		}
		else if(type == ShortCutsType.SCT_BLOOD_PRESSURE_CHECK) {
			stringId = R.string.main_blood_pressure_title;
		}
		else if(type == ShortCutsType.SCT_SPORT_MANAGE) {
			stringId = R.string.main_sport_manage_title;
		}
		else if(type == ShortCutsType.SCT_FOOD_MANAGE) {
			stringId = R.string.main_food_title;
		}
		else if(type == ShortCutsType.SCT_MEDICINE_MANAGE) {
			stringId = R.string.main_medicine_manage_title;
		}
		else if(type == ShortCutsType.SCT_REMINDER_MANAGE) {
			stringId = R.string.main_reminder_manage_title;
		}
		else if(type == ShortCutsType.SCT_BAODIAN) {
			stringId = R.string.main_diet_title;
		}
		else if(type == ShortCutsType.SCT_ZIXUN_DOCTOR) {
			stringId = R.string.main_blood_zixun_title;
		}
		
		return stringId;
	}
	
	/**
	 * start cross day alarm of pedometer
	 */
	public static void startCrossDayAlarmOfPedometer(Context context) {
		Intent intent = new Intent(context, StartUpReceiver.class);
		intent.setAction("crossday");
		// Request code 0 with the same explicit intent and action produces an equal PendingIntent
		// on each call, so calling this again replaces the earlier alarm rather than adding a
		// second one.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		// The alarm is set for 23:58:00 on the current day. If the method runs after that time,
		// the trigger lies in the past and AlarmManager delivers it right away.
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTimeInMillis(System.currentTimeMillis());
		localCalendar.set(Calendar.HOUR_OF_DAY, 23);
		localCalendar.set(Calendar.MINUTE, 58);
		localCalendar.set(Calendar.SECOND, 0);
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, localCalendar.getTimeInMillis(), sender);
	}

	/**
	 * clean all files in the app root folder (including non-expired ones)
	 */
	public static void cleanAllFile() {
		// Deletion runs on a new thread so the caller is not blocked; the method returns before
		// any file is removed and gives no completion signal.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String filePath = SdLocal.getApp360RootPath();
				// An empty root path is skipped so that new File is never built from an empty
				// string.
				if(!StringUtilBase.stringIsEmpty(filePath)) {
					File file = new File(filePath);
					if(file.exists()) {
						FileUtilBase.deleteFile(file);
						
						LogUtilBase.LogD(TAG, "clean all file");
					}
				}
			}
		}).start();
	}

	/**
	 * clean cache files 
	 */
	public static void cleanCacheFile(final Handler handler) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The three cache folders are handled one after another, each only if it exists,
				// so a missing folder does not stop the others from being cleaned.
				File newsImageListFile = new File(SdLocal.getNewsImageFolder());
				if(newsImageListFile.exists()) {
					FileUtilBase.deleteFile(newsImageListFile);
					
					LogUtilBase.LogD(TAG, "clean newsImageListFile");
				}
				
				String cacheDataPath = SdLocal.getCacheDataFolder();
				File dataFile = new File(cacheDataPath);
				if(dataFile.exists()) {
					FileUtilBase.deleteFile(dataFile);
					
					LogUtilBase.LogD(TAG, "clean dataFile");
				}
				
				File storeImageListPath = new File(SdLocal.getStoreImageFolder());
				if(storeImageListPath.exists()) {
					FileUtilBase.deleteFile(storeImageListPath);
					
					LogUtilBase.LogD(TAG, "clean storeImageListPath");
				}
				
				// The clean time is written even if no folder existed, which resets the seven-day
				// interval used by cleanCacheFileByTime.
				AppConfig.setConfig("appCleanTime", System.currentTimeMillis());
				
				if(handler != null) {
					// MSG_CLEAN_CACHE_SUCCESS is sent only after the deletions and the timestamp are done. A
					// null handler gets no notice.
					handler.sendEmptyMessageDelayed(MainSettingsActivity.MSG_CLEAN_CACHE_SUCCESS, 0);
				}
			}
		}).start();
	}
	
	public static void cleanCacheFileByTime() {
		// A default of 0 makes the difference equal to the full epoch time, so when no clean has
		// been recorded yet, the first call always cleans.
		long lastCleanTime = AppConfig.getConfigLong("appCleanTime", 0);
		long currentTime = System.currentTimeMillis();
		long time = currentTime - lastCleanTime;
		
		// 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int before it is widened to
		// long.
		long threedDaysTime = 7*24*60*60*1000; //7 days
		if(time > threedDaysTime) {
			//clean cache files
			cleanCacheFile(null);
		}
	}
	
	public static FileOutputStream getFileOutputStreamInstance(Context context) {
		
		// Lazily opened and cached, so every later caller shares the same stream and the checks
		// below run only until an open succeeds.
		if(mFileOutputStreamInstance!=null)
			return mFileOutputStreamInstance;
		else {
			String folderPath = SdLocal.getTempFolder(context);
			
			// Returns null (the still-unset field) when the temp folder path is unavailable;
			// callers must handle a null stream, as output does.
			if(folderPath == null || folderPath.length() == 0) {
				return mFileOutputStreamInstance;
			}
			
			File folder = new File(folderPath);
			if (!folder.exists()) {
				try {
					if (!folder.mkdirs())
						throw new IOException("mkdirs failed: " + folderPath);
				} catch (IOException e) {
					LogUtilBase.LogD("createNewFile exception:",
							Log.getStackTraceString(e));
					// A folder that cannot be created also yields null, and the next call will try
					// again.
					return mFileOutputStreamInstance;
				}
			}
			
			String fileName="debug.log";
			File file = new File(folderPath+"/"+fileName);
			
			// rotate the log once it grows beyond 3 MB
			if (file.exists() && file.length() > 3 * 1024 * 1024) {
				file.renameTo(new File(folderPath+"/"+fileName+"."+String.format("%02d%02d%02d%02d", Calendar.getInstance().get(Calendar.MONTH)+1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE))));
			}
			
			try {
				// Append mode (true) keeps earlier lines when the file is reopened. If opening
				// fails, the field stays null and the method returns null.
				mFileOutputStreamInstance = new FileOutputStream(folderPath+"/"+fileName, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			return mFileOutputStreamInstance;
		}

	}
	
	public static void output(FileOutputStream fos, int mode, String tag, String message)
	{
		// Only MODE_LOGCAT, MODE_FILE and MODE_ALL get past this point.
		if(mode==MODE_NONE) {
			return;
		}
		
		Calendar cal = Calendar.getInstance();
		// Builds a prefix such as "03-05 14:07:09"; Calendar.MONTH is zero-based, hence the +1.
		String time = String.format("%02d-%02d %02d:%02d:%02d", 
				cal.get(Calendar.MONTH)+1,
				cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND));   
		// Each record ends with CRLF, so a line reads like "03-05 14:07:09<Tag>: message".
		String out = time + "<" + tag + ">: " + message + "\r\n";
			
			
		// Logcat receives only the bare message; the time prefix exists only in the file copy.
		if(mode==MODE_LOGCAT || mode==MODE_ALL) {
			LogUtilBase.LogD(tag, message);
		}
		
		if(mode==MODE_LOGCAT) 
			return;
		
		// A null stream, such as when getFileOutputStreamInstance failed, skips the file write
		// without an error.
		if(fos!=null)
			FileUtilBase.saveFile(fos, out.getBytes());
	}
	
	/**
	 *  Method for deep-copying the list object
	 *  
	 *  @param src Source object
	 *  
	 *  @return T Target object
	 */
	public static <T> List<T> deepCopy(List<T> src) {
		// Copies by serializing the whole list to an in-memory byte array and reading it back, so
		// the list and every element must be Serializable. Any failure is printed and null is
		// returned instead of a list.
		List<T> dest = null;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		
		try {
			ObjectOutputStream out = new ObjectOutputStream(byteOut);
			out.writeObject(src);
			
			ByteArrayInputStream byteIn = new ByteArrayInputStream(
					byteOut.toByteArray());
			ObjectInputStream in = new ObjectInputStream(byteIn);
			dest = (List<T>) in.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return dest;
	}
	
	public static void addBlood(Context context) {
		// Inserts ten records with values 0 through 9, all stamped with the current time and date
		// and the logged-in uid.
		for(int iLoop=0; iLoop<10; iLoop++) {
			MyBlood myBlood = new MyBlood();
			
			myBlood.code = 1;
			myBlood.time = Calendar.getInstance().getTimeInMillis();
			myBlood.type = 1;
			myBlood.value = iLoop;
			myBlood.state = 1;
			myBlood.uid = LoginUtil.getLoginUid(context);
			myBlood.temperature = 23.0;
			myBlood.updateState = 10;
			myBlood.dateStr = DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
			myBlood.timeFlag = System.currentTimeMillis();
			
			MyBlood.insertMyBloodRecorder(context, myBlood);
		}
	}
	
	/**
	 * 获取剩余时间的可读信息
	 */
	public static String remainTimeReadable(Context context, int remainTime) {
		Calendar cal = Calendar.getInstance();	// 当前
		int nowDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		int nowYear = cal.get(Calendar.YEAR);
		int nowDaysInYear = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
		
		cal.add(Calendar.SECOND, remainTime);
		
		int toDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		int toYear = cal.get(Calendar.YEAR);
		// Day numbers are made continuous across one year end by adding the length of the current
		// year. For example, on day 365 of a 365-day year, adding two days gives day 2 of next
		// year, that is 2 + 365 = 367, and a difference of 2.
		if(toYear > nowYear) {	// 今年和明年
			toDayOfYear += nowDaysInYear;
		}
		
		int diffDays = toDayOfYear - nowDayOfYear;
		
		String result;
		// Days are counted by calendar date, not by 24-hour blocks, so a target 10 minutes after
		// midnight tonight already counts as tomorrow.
		if(diffDays == 0) {	// 今天
			result = context.getString(R.string.reminder_time_readable_today) + "/" + String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		}
		else if(diffDays == 1) {	// 明天
			result = context.getString(R.string.reminder_time_readable_tomorrow) + "/" + String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		}
		else {
			result = diffDays + context.getString(R.string.reminder_time_readable_days) + "/" + String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		}
		
		return result;
	}
	
	public static void callYNTelephone(Context context, String phone) {
		// ACTION_CALL dials at once without the dialer confirmation, which needs the CALL_PHONE
		// permission; the number is appended to "tel:" unencoded.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}
	
	/**
	 * Index 0–3 maps to a display label for 1, 3 or 6 months or 1 year; any other index, including
	 * 4, returns an empty string.
	 */
	public static String getPayTimeStringByIndex(int index) {
		String result = "";
		
		switch (index) {
		case 0:
			result = "1个月";
			break;
		case 1:
			result = "3个月";
			break;
		case 2:
			result = "6个月";
			break;
		case 3:
			result = "1年";
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * 充值服务时间对应月数
	 * 
	 */
	public static int getPayTimesMonths(int index) {
		// 月份：1 本月；3 三个月；6 六个月；12 一年；24 两年。
		int monthNumber = 1;
		
		switch (index) {
		case 0:
			monthNumber = 1;
			break;
		case 1:
			monthNumber = 3;
			break;
		case 2:
			monthNumber = 6;
			break;
		case 3:
			monthNumber = 12;
			break;
		case 4:
			monthNumber = 24;
			break;
		default:
			break;
		}
		return monthNumber;
	}
	
	/*
	 * 判断设备录音是否可用
	 */
	public static boolean isCanAudioRecord() {
		boolean isCan = false;
		
		try {
			// Only checks that a MediaRecorder can be created and released; it neither opens the
			// microphone nor checks the recording permission.
			new MediaRecorder().release(); 
			isCan = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isCan;
	}
	
	@SuppressLint("InlinedApi") 
	public static boolean canBle(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
	
	public static boolean getAirplaneMode(Context context){ 
	    // Reads the Global key name through Settings.System with a default of 0, so only a stored
	    // value of exactly 1 counts as airplane mode on.
	    int isAirplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0); 
	    return (isAirplaneMode == 1); 
	}
	
	public static void hideKeyboard(Context context) {
		// The context is cast to Activity, so passing any other Context throws ClassCastException.
		// Nothing happens when the window's soft input state is already SOFT_INPUT_STATE_HIDDEN or
		// when no view has focus, because the focused view's window token is needed to hide the
		// keyboard.
		if (((Activity)context).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
             if (((Activity)context).getCurrentFocus() != null) {
                 InputMethodManager inputMethodManager = (InputMethodManager)
                		 context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                 inputMethodManager.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(),
                                                            InputMethodManager.HIDE_NOT_ALWAYS);
             }
         }
	}
}
