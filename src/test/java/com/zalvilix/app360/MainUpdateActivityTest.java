package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 数据同步：自动检查方式；未登录时“立即同步”去登录 */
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
}
