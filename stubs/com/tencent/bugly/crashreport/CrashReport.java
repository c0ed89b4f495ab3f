// Stand-in for Tencent Bugly com.tencent.bugly.crashreport.CrashReport (crash-report service). Nothing is
// collected or uploaded; crashes go to the platform's own handler as without Bugly.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
