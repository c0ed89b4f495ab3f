package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 数据同步：自动检查方式；“立即同步”由首页上传未上传的行，未登录时去登录 */
@RunWith(RobolectricTestRunner.class)
public class MainUpdateActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	private String mode(MainUpdateActivity update) {
		return ((TextView) update.findViewById(R.id.updateValueTextView)).getText().toString();
	}

	@Test
	public void chooseAutoCheckModeIsKept() {
		MainUpdateActivity update = Robolectric.buildActivity(MainUpdateActivity.class).setup().get();
		assertEquals("每次启动时检查", mode(update));
		assertTrue(update.findViewById(R.id.updateLayout).performClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.DialogContentList);
		assertEquals("从不检查", list.getItemAtPosition(2));
		list.performItemClick(null, 2, 2);
		assertTrue(dialog.findViewById(R.id.DialogButton1).performClick());
		assertEquals("从不检查", mode(update));
		assertEquals(2, AppConfig.getConfigInt("appUpdateState", 0));
		assertEquals("从不检查", mode(Robolectric.buildActivity(MainUpdateActivity.class).setup().get()));
	}

	@Test
	public void updateNowWhenLoggedOutOpensLogin() {
		MainUpdateActivity update = Robolectric.buildActivity(MainUpdateActivity.class).setup().get();
		assertTrue(update.findViewById(R.id.updateButton).performClick());
		assertEquals(AccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** “立即同步”：首页在时由首页把未上传的行传到服务器，成功后首页关掉本页 */
	@Test
	public void updateNowUploadsUnsentRows() throws Exception {
		app.getSharedPreferences("com.zalvilix.app360_2.loginsettings", Context.MODE_PRIVATE).edit().putString("uid", "1001").commit();
		Robolectric.buildActivity(IndexActivity.class).setup();
		MyBlood blood = new MyBlood();
		blood.uid = "1001";
		blood.value = 7.2;
		blood.time = blood.timeFlag = 1700000100000L;
		blood.state = MyBlood.STATE_BREAKFIRST_BEFORE;
		blood.dateStr = "2023-11-15";
		blood.updateState = MyBlood.UPDATE_NO;
		MyBlood.insertMyBloodRecorder(app, blood);

		MainUpdateActivity update = Robolectric.buildActivity(MainUpdateActivity.class).setup().get();
		assertTrue(update.findViewById(R.id.updateButton).performClick());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick());
		AppProcess.waitFor(update::isFinishing);
		assertEquals(MyBlood.UPDATE_YES, MyBlood.getMyBloodByTimeFlag(app, 1700000100000L).updateState);
	}
}
