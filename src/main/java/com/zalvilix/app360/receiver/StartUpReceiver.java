/*
 * Handles boot and "crossday" broadcasts for step counting. After a reboot that cut off a running
 * step session, it cancels the auto-restart alarm, records the session's end time and saves its
 * data. On "crossday" while the service flag is set, it marks a normal end and stops StepService.
 */
package com.zalvilix.app360.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvilix.app360.service.StepService;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.Utils;
import com.zalvilix.lib.utils.DateUtilBase;

import java.util.Calendar;

/**
 * 自动算法的开机启动
 */
public class StartUpReceiver extends BroadcastReceiver {

	/**
	 * Compared by string with the incoming action instead of using Intent.ACTION_BOOT_COMPLETED.
	 */
	private String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no stored values, a normal end and no running service are assumed, so a boot does
		// nothing.
		boolean normalEnd = AppConfig.getConfigBoolean("pedometer_endNormal", true);
		boolean isServices = AppConfig.getConfigBoolean("pedometer_isService", false);
		int debugMode = AppConfig.getConfigInt("pedometer_debugMode", 1);
		Utils.output(Utils.getFileOutputStreamInstance(context),
				debugMode,
				"v0729-pedo-boot",
				"normalEnd:" + normalEnd + " isServices:" + isServices);
		if (intent.getAction().equals(ACTION_BOOT)) {
			// A set service flag with no normal end means the session was interrupted by the
			// shutdown.
			if (!normalEnd && isServices) {
				Utils.output(Utils.getFileOutputStreamInstance(context),
						debugMode,
						"v0729-pedo-boot",
						"reboot stop !!!");
				// 取消自动重启闹钟
				StepService.cancleAutoRestartAlarm(context);
				// 获取开始时间
				long startTime = AppConfig.getConfigLong("pedometer_startTime", 0);
				Calendar cal = Calendar.getInstance();
				// Year and day of year are compared. cal then holds the start time and is passed on to
				// saveDataToDb.
				int today = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
				cal.setTimeInMillis(startTime);
				// Year*1000 + day-of-year orders days: day 365 of year Y gives Y*1000+365, and day
				// 1 of the next year gives (Y+1)*1000+1, which is larger.
				int startDay = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
				Utils.output(Utils.getFileOutputStreamInstance(context),
						debugMode,
						"v0729-pedo-boot",
						"today:" + today + " startDay:" + startDay);

				// If the session began on an earlier day, it ends at 23:58:00 of the start day;
				// e.g. start on 31 December, today 1 January, so the end is 31 December at 23:58.
				if (startDay < today) {
					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 58);
					cal.set(Calendar.SECOND, 0);
					long yestodayTime = cal.getTimeInMillis();
					AppConfig.setConfig("pedometer_endTime", yestodayTime);
				} else {
					// A session that started today ends now, and cal still holds the start time.
					AppConfig.setConfig("pedometer_endTime", DateUtilBase.getNowTimeInMillis());
				}

				// Clearing the flag first means a later boot finds no running session.
				AppConfig.setConfig("pedometer_isService", false);

				StepService.saveDataToDb(context, cal);
			}

		}
		// Checked on its own, not only after the boot branch; the service flag value is the one
		// read at entry.
		if (intent.getAction().equals("crossday") && isServices) {
			Utils.output(Utils.getFileOutputStreamInstance(context),
					debugMode,
					"v0729-pedo-boot",
					"cross day stop !!!");
			// Set before stopping, so a later boot does not treat this session as interrupted.
			AppConfig.setConfig("pedometer_endNormal", true);
			// stopService returns true only if the service was running.
			boolean result = context.stopService(new Intent(context, StepService.class));
			Utils.output(Utils.getFileOutputStreamInstance(context),
					debugMode,
					"v0729-pedo-boot",
					"stop result:" + result);
		}
	}

}
