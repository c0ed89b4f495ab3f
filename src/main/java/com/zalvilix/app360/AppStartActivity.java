/*
 * Splash screen that starts the crash reporting, sharing and push SDKs, logs the push registration
 * id, and fades the layout in over two seconds. When the fade ends, init() ensures the main.db
 * schema has the MyBlood.TestType column and the MyMessage table. It then picks the next screen
 * and finishes itself. The help screen is chosen on first use or after a database upgrade;
 * otherwise the index screen is chosen for a logged-in user, or the account screen if not logged
 * in. Back is ignored, so startup cannot be interrupted.
 */
package com.zalvilix.app360;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.sharesdk.framework.ShareSDK;

import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.DBHelper;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.Utils;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.utils.LogUtilBase;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.PushAgent;

import org.android.agoo.client.BaseRegistrar;

public class AppStartActivity extends BaseActivity {
	private String TAG = "APP_START";
	private PushAgent mPushAgent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.appstart, null);
		setContentView(view);
		/** Bugly crash report */
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		/** share sdk initial */
		ShareSDK.initSDK(this);
		mPushAgent = PushAgent.getInstance(this);

		mPushAgent.enable();
		mPushAgent.onAppStart();

		// Read after enable() and onAppStart(); the + "" in the log call prints "null" rather than
		// failing when no id has been assigned yet.
		final String device_token = BaseRegistrar.getRegistrationId(this);
		LogUtilBase.LogD(null, device_token + "");
		startAnim(view);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void startAnim(View view) {
		// Fades from 30% to full opacity over 2000 ms; routing only happens in onAnimationEnd, so
		// the splash stays up for the whole fade.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(2000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				init();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	private void init() {
		/** 主体 数据库升级 */
		int oldDbVersion = DBHelper.getDatabaseVersion("main.db");
		LogUtilBase.LogD(null, "db old version=" + oldDbVersion);

		// Defaults to true, so a missing key counts as first use.
		boolean appFirstUse = AppConfig.getConfigBoolean("appFirstUse", true);

		// 判断数据库是否有测试数据类型字段
		checkIfDbTestType();
		// 判断数据库是否有消息表
		checkIfMessage();

		Intent intent = new Intent();

		// On first use all stored files are wiped via Utils.cleanAllFile. The upgrade flag is
		// reset so that a later check does not route to the help screen again for the same
		// upgrade.
		if (appFirstUse || DBHelper.mIsUpgrade) {
			if (appFirstUse) {
				Utils.cleanAllFile();
			}
			if (DBHelper.mIsUpgrade) {
				DBHelper.mIsUpgrade = false;
			}

			intent.setClass(this, EnterHelpActivity.class);
		} else {
			if (LoginUtil.checkIsLogin(this)) {
				intent.setClass(this, IndexActivity.class);
			} else {
				intent.setClass(this, AccountActivity.class);
			}
		}

		if (intent != null) {
			startActivity(intent);
		}

		// Removes the splash from the back stack, so Back on the next screen does not return here.
		finish();
	}

	@Override
	public void onBackPressed() {
		// 按下返回键,不作处理
	}

	/**
	 * Does nothing if main.db cannot be opened. The added column defaults to 0, so existing
	 * MyBlood rows read TestType 0. The success flag is only logged.
	 */
	private void checkIfDbTestType() {
		DBHelper db = DBHelper.getInstance("main.db");
		if (db != null) {
			boolean flag = db.isColumeExists("MyBlood", "TestType");
			LogUtilBase.LogD(null, "myblood testtype===========>" + flag);
			if (!flag) {
				String sql = "alter table MyBlood add column TestType INTEGER default 0";
				flag = db.executeNonQuery(sql);
				LogUtilBase.LogD(null, "myblood testtype execute success===========>" + flag);
			}
		}
	}

	/**
	 * Creates MyMessage only when it is absent, so repeated launches leave existing messages
	 * intact; a failed create is only logged.
	 */
	private void checkIfMessage() {
		DBHelper db = DBHelper.getInstance("main.db");
		if (db != null) {
			boolean isExist = db.isTableExists("MyMessage");
			LogUtilBase.LogD(null, "checkIfMessage() MyMessage exist=" + isExist);

			if (!isExist) {
				String sql = "create table MyMessage("
						+ "[Id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT DEFAULT ('0')," + "[Uid] VARCHAR(20) NOT NULL,"
						+ "[MsgType] INTEGER NOT NULL," + "[PubTime] VARCHAR(30) NOT NULL," + "[Topic] TEXT NOT NULL,"
						+ "[Content] TEXT NOT NULL," + "[IfRead] INTEGER NOT NULL" + ")";
				boolean flag = db.executeNonQuery(sql);
				LogUtilBase.LogD(null, "checkIfMessage() createFlag=" + flag);
			}
		}
	}
}
