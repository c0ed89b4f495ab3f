/*
 * Drives the diet record screen through adding pictures via ImageCropActivity, deleting one,
 * viewing one full size and saving, then checks the StubServer log. The crop helper plays out one
 * crop round trip and returns the picture id parsed from the server's new upload line. saved
 * gathers each crop's image path in the order pictures were added. The grid shows one more cell
 * than there are pictures, the last being the add cell, so three pictures give a count of four.
 * Each test starts AppProcess and logs in user 1001 first.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * 饮食记录：三张图片（相册、拍照、相册，各经 ImageCropActivity 上传），删掉第一张，看大图，写描述后保存，
 * 图片与记录都在替身服务器上
 */
@RunWith(RobolectricTestRunner.class)
public class DietActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final StubServer server;
	private DietActivity diet;
	/** 各张图片经 ImageCropActivity 存下的文件 */
	private final List<String> saved = new ArrayList<String>();

	public DietActivityTest() throws Exception {
		// The server is started in the constructor, before AppProcess.start runs in the @Before
		// method; JUnit builds a new instance for each test.
		server = StubServer.start();
	}

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		AppProcess.login("1001");
	}

	@Test
	public void threePhotosFirstDeletedThenSaved() throws Exception {
		diet = Robolectric.buildActivity(DietActivity.class).setup().get();
		File first = picture("first"), second = picture("second"), third = picture("third");

		// The first add uses the dedicated add button; later adds tap the trailing grid cell,
		// whose index equals the current picture count.
		assertTrue(diet.findViewById(R.id.diet_create_grid_pictrue_act).performClick());
		assertTrue(popup(R.id.photoRelativeLayout).performClick());
		int pid1 = crop(Uri.fromFile(first));

		assertTrue(cell(1).findViewById(R.id.diet_create_grid_pictrue_item).performClick());
		assertTrue(popup(R.id.cameraRelativeLayout).performClick());
		// Camera path: the test writes the picture itself to the EXTRA_OUTPUT file and returns
		// RESULT_OK with no data, so crop(null) skips the gallery step.
		Intent camera = shadowOf(diet).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		copy(second, new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(diet).receiveResult(camera, Activity.RESULT_OK, null);
		int pid2 = crop(null);

		assertTrue(cell(2).findViewById(R.id.diet_create_grid_pictrue_item).performClick());
		assertTrue(popup(R.id.photoRelativeLayout).performClick());
		int pid3 = crop(Uri.fromFile(third));
		assertEquals(4, grid().getAdapter().getCount());

		// 删掉第一张：服务器删的是第一张，格子里留下第二、三张
		assertTrue(cell(0).findViewById(R.id.delet_pic).performClick());
		AppProcess.waitFor(() -> "删除成功！".equals(toast()));
		// pid1 is the id the server gave the first upload, so this proves the delete names the
		// right picture.
		assertTrue(server.log().contains("饮食图片 删除 pid " + pid1));
		assertEquals(3, grid().getAdapter().getCount());

		// 点缩略图看大图：FoodManagetImageClickActivity 显示的是点中的那张（现在第一格是拍的那张，即第二张）
		assertTrue(cell(0).findViewById(R.id.diet_create_grid_pictrue_item).performClick());
		Intent big = shadowOf(app).getNextStartedActivity();
		assertEquals(FoodManagetImageClickActivity.class.getName(), big.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(FoodManagetImageClickActivity.class, big).setup().get();
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.imageview)).getDrawable()).getBitmap();
		// saved.get(1) is the path from the second crop, the camera picture. The check relies on
		// the shadow bitmap's description containing the path it was decoded from.
		assertTrue(shadowOf(bitmap).getDescription(), shadowOf(bitmap).getDescription().contains(saved.get(1)));

		((TextView) diet.findViewById(R.id.diet_description)).setText("米饭、青菜和鸡蛋汤");
		assertTrue(diet.findViewById(R.id.topbarRightTV).performClick());
		AppProcess.waitFor(diet::isFinishing);
		assertEquals("保存成功！", toast());
		// The prefix fixes user 1001 and the end fixes the description followed by exactly pid2
		// then pid3; the middle of the line is not checked.
		assertTrue(server.log().stream().anyMatch(l -> l.startsWith("饮食记录 1001: ") && l.endsWith("“米饭、青菜和鸡蛋汤” 图片 [" + pid2 + ", " + pid3 + "]")));
	}

	/** 点加号又取消两次，再从相册选一张：第二张接在第一张后面 */
	@Test
	public void addCancelledTwiceThenPicked() throws Exception {
		diet = Robolectric.buildActivity(DietActivity.class).setup().get();
		assertTrue(diet.findViewById(R.id.diet_create_grid_pictrue_act).performClick());
		assertTrue(popup(R.id.photoRelativeLayout).performClick());
		crop(Uri.fromFile(picture("first")));
		// Each cancel must leave the grid unchanged, so the add cell stays at index 1 for the next
		// tap.
		for (int i = 0; i < 2; i++) {
			assertTrue(cell(1).findViewById(R.id.diet_create_grid_pictrue_item).performClick());
			assertTrue(popup(R.id.cancelRelaiveLayout).performClick());
		}
		assertTrue(cell(1).findViewById(R.id.diet_create_grid_pictrue_item).performClick());
		assertTrue(popup(R.id.photoRelativeLayout).performClick());
		crop(Uri.fromFile(picture("second")));
		// One picture, then another, plus the add cell gives 3.
		assertEquals(3, grid().getAdapter().getCount());
	}

	/** ImageCropActivity：picked 为相册交回的图片（null 时是拍照的文件），确定后上传，结果交回饮食记录；返回服务器给的图片 id */
	private int crop(Uri picked) throws Exception {
		// The next activity diet started for result must be the crop screen, which the add flow
		// launches after the popup choice or the camera result.
		Intent intent = shadowOf(diet).getNextStartedActivityForResult().intent;
		assertEquals(ImageCropActivity.class.getName(), intent.getComponent().getClassName());
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
		if (picked != null) {
			Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		}
		// Counts upload lines before confirming, so the new line can be found afterwards by
		// skipping that many. For example, two earlier uploads mean skip(2) lands on the third
		// line.
		int uploaded = (int) server.log().stream().filter(l -> l.startsWith("饮食图片 1001: ")).count();
		assertTrue(crop.findViewById(R.id.image_crop_ok_button).performClick());
		AppProcess.waitFor(crop::isFinishing);
		saved.add(shadowOf(crop).getResultIntent().getStringExtra("imgpath"));
		// The crop result is handed back to diet by hand, because the two activities are built
		// separately.
		shadowOf(diet).receiveResult(intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// 时间走一秒：下一张图片的文件名取自当前毫秒
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String line = server.log().stream().filter(l -> l.startsWith("饮食图片 1001: ")).skip(uploaded).findFirst().get();
		// Keeps only the digits after "pid ", e.g. a line containing "pid 17" gives 17; a line
		// without them makes parseInt throw.
		return Integer.parseInt(line.replaceAll(".*pid (\\d+).*", "$1"));
	}

	/** 应用的提示（CustomToast 把文字写在自己的视图里） */
	private static String toast() {
		// Returns an empty string before any toast has been shown, so waitFor conditions can
		// compare without a null check.
		return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.zalvilix.lib.R.id.toast_text)).getText().toString();
	}

	private View popup(int id) {
		// Only the most recent popup window is searched, so this must be called right after the
		// click that opens it.
		return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private GridView grid() {
		return diet.findViewById(R.id.diet_create_pictrue_gv);
	}

	private View cell(int position) {
		// A new row view is built on every call, so a position always reflects the adapter's
		// current contents.
		return grid().getAdapter().getView(position, null, grid());
	}

	private File picture(String name) throws Exception {
		File file = new File(app.getCacheDir(), name + ".png");
		// A 40x30 PNG written to the app cache dir; a later call with the same name overwrites the
		// file.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void copy(File from, File to) throws Exception {
		// The camera output directory may not exist yet, and REPLACE_EXISTING overwrites any file
		// already created at that path.
		to.getParentFile().mkdirs();
		java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}
}
