/*
 * Drives the about screen under Robolectric and checks where its rows lead. Each test starts the
 * app process, then builds a fresh AboutActivity in open(). It clicks views and reads either the
 * activities started or the dialog shown. Started activities come off the application's shadow
 * queue one at a time through next(), so each click's result is checked before the next click
 * queues another.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bell202.AudioJackMeter;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AboutActivity about;

	/**
	 * Runs before every test, so each test gets its own activity and does not inherit the click
	 * counts of another test.
	 */
	@Before
	public void open() throws Exception {
		AppProcess.start();
		about = Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	private String next() {
		// Pops the oldest intent queued by startActivity and returns its class name, or null when
		// nothing has been started since the last pop.
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** 版本、协议、帮助；点标志 11 次才进入隐藏的校准界面 */
	@Test
	public void showsVersionAndOpensAgreementHelpAndCalibration() {
		assertEquals("当前版本：V1.0", ((TextView) about.findViewById(R.id.versionText)).getText().toString());
		about.findViewById(R.id.protocolLayout).performClick();
		assertEquals(ProtocolActivity.class.getName(), next());
		about.findViewById(R.id.help_Layout).performClick();
		assertEquals(MainHelpActivity.class.getName(), next());
		MainHelpActivity help = Robolectric.buildActivity(MainHelpActivity.class).setup().get();
		assertEquals(app.getString(R.string.main_help_title), ((TextView) help.findViewById(R.id.topbarTitle)).getText().toString());
		assertTrue(help.findViewById(R.id.help_content).isShown());
		// Ten logo clicks must start nothing. The assertNull then proves the calibration screen
		// does not open before the eleventh click.
		for (int i = 0; i < 10; i++) {
			about.findViewById(R.id.about_image).performClick();
		}
		assertNull(next());
		about.findViewById(R.id.about_image).performClick();
		assertEquals(CorrectMainActivity.class.getName(), next());
	}

	/** 检查更新：服务器上的版本高于已安装的版本时弹出更新对话框 */
	@Test
	public void checkUpdateOffersTheServersVersion() throws Exception {
		// The server publishes version 250 with a note, and the assertion expects it rendered as
		// V2.5.0 in the dialog text.
		StubServer.start().publishVersion(250, "修复已知问题，提升稳定性");
		about.findViewById(R.id.checkUpdateLayout).performClick();
		// The update check answers asynchronously, so the test polls until a dialog is showing
		// before reading its content view.
		AppProcess.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(com.zalvilix.lib.R.id.DialogContentText)).getText().toString();
		assertTrue(text, text.contains("发现新版本V2.5.0") && text.contains("修复已知问题"));
	}

	/** 耳机口血糖仪：连点 SN 一栏 11 次，仪器分两帧答出序列号，显示在 PlugInfoActivity */
	@Test
	public void snRowReadsThePluggedMetersSerial() throws Exception {
		// The simulated meter and its serial are set up before the clicks, so the read triggered
		// by the eleventh click has a device to answer it.
		AudioJackMeter.attach(0);
		AudioJackMeter.setSerial("B67890");
		for (int i = 0; i < 11; i++) {
			about.findViewById(R.id.getSNLayout).performClick();
		}
		PlugInfoActivity info = AppProcess.next(PlugInfoActivity.class).get();
		// 第一帧的字符放在五位的最后一位，前四位为 0 字节
		assertEquals("B67890", ((TextView) info.findViewById(R.id.text_plug_info)).getText().toString().trim());
	}
}
