/*
 * Checks the scan screen's picture path. A QR image of chosen text is drawn with zxing into a temp
 * PNG and handed to CaptureActivity as the result of its content picker, after which the screen
 * must finish and start the next activity. A doctor-card link with doctid opens
 * DoctorDetailActivity, which then shows the doctor as followed; any other text goes to
 * QrCodeShowInfoActivity as codeMsg. Native graphics mode lets Robolectric decode the real PNG
 * pixels.
 */
package com.zalvilix.app360;

import static com.zalvilix.app360.AppProcess.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

/** 扫一扫：用户给的二维码图片用 zxing 识别，医生的二维码进医生详情，其他文字进文字页 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {
	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	/** 把文字画成一张二维码图片 */
	static File qrPicture(String text) throws Exception {
		// The UTF-8 hint keeps Chinese text intact in the code. The 300 × 300 size sets the matrix
		// dimensions used below.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				// Set modules are drawn black and the rest white.
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		// Written to a temp file so its file: URI can be returned as the picked content.
		File file = File.createTempFile("qrcode", ".png");
		ImageIO.write(image, "png", file);
		return file;
	}

	/** 在扫一扫里选一张图片，等它识别完打开下一个画面 */
	private Intent scan(String text) throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		capture.findViewById(R.id.capture_pick_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Clearing the started list drops the picker intent, so the next started activity seen
		// later is the one the scan opens.
		shadowOf(capture).clearNextStartedActivities();
		// Answers the picker with RESULT_OK and the image's file URI, as the system picker would.
		shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPicture(text))));
		// Decoding is asynchronous. peek waits without removing the intent, and the scan screen
		// must have finished before the intent is taken.
		AppProcess.waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null);
		assertTrue(capture.isFinishing());
		return shadowOf(capture).getNextStartedActivity();
	}

	@Test
	public void aDoctorsCodeOpensTheDoctorWhoIsFollowed() throws Exception {
		login("2013");
		// The doctid value 101 in the link must come through as the docid extra.
		Intent intent = scan("http://www.example.com/doctor/card?doctid=101");
		assertEquals(DoctorDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("101", intent.getStringExtra("docid"));
		DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup().get();
		// 扫码进来的医生自动关注
		AppProcess.waitFor(() -> PrivateDoctorTest.text(detail, R.id.textview_attent).equals("取消关注"));
	}

	@Test
	public void otherTextIsShownAsText() throws Exception {
		login("2013");
		Intent intent = scan("血糖仪序列号 BLE-0001");
		assertEquals(QrCodeShowInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("血糖仪序列号 BLE-0001", intent.getStringExtra("codeMsg"));
	}
}
