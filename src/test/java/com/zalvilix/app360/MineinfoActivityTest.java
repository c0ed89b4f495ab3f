/*
 * Robolectric tests of the personal info screen and the edit screens it opens: name and area,
 * password, bound phone number, avatar, and logout. They run against StubServer's seed user 1001,
 * and setup saves matching login info locally before each test. The password tests end by setting
 * the server's password back to its seed value, because the server keeps it between tests. Edit
 * screens are opened by clicking a row and building the activity from the recorded intent. Their
 * results are handed back by hand, and toasts are read from the CustomToast text view.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilix.app360.data.net.LoginInfo;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** 个人信息：改姓名、地区、密码、手机号、头像，退出登录（替身服务器的种子用户 1001） */
@RunWith(RobolectricTestRunner.class)
public class MineinfoActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		server = StubServer.start();
		LoginInfo info = new LoginInfo();
		info.uid = "1001";
		info.loginPhoneNumber = "13800000001";
		info.name = "王芳";
		info.province = "北京市";
		info.city = "北京市";
		LoginUtil.saveLoginInfo(app, info);
	}

	/** 点开个人信息页的一行，打开它启动的修改页 */
	private <T extends Activity> T openFrom(Activity from, int rowId, Class<T> cls) {
		// The click must be handled, and the next started activity must be of the expected class;
		// the activity is then built from that same intent.
		assertTrue(from.findViewById(rowId).performClick());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** 修改页关掉后把它的结果交回打开它的页面 */
	private void returnResult(Activity from, Activity to) {
		// Robolectric does not pass a finished activity's result back, so the result code and
		// intent set by to are delivered to from by hand.
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** 在 MyDialog 的单选列表里选一项并确定 */
	private void choose(String item) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.DialogContentList);
		// Clicks every row whose text equals item, so with duplicates the last match is chosen. If
		// nothing matches, only the confirm button is pressed.
		for (int i = 0; i < list.getCount(); i++) {
			if (item.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
			}
		}
		assertTrue(dialog.findViewById(R.id.DialogButton1).performClick());
	}

	/** 点一下，等应用的下一条提示，返回其文字（文字提示写在 CustomToast 的控件里） */
	private static String clickForToast(Activity a, int id) throws Exception {
		// Blanks the previous toast's text first, so the text read at the end can only come from a
		// toast shown after this click.
		if (ShadowToast.getLatestToast() != null) {
			((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).setText("");
		}
		int shown = ShadowToast.shownToastCount();
		assertTrue(a.findViewById(id).performClick());
		// Waits on the shown-toast count rather than on the text, since the same message can
		// appear twice in a row.
		AppProcess.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private void typeInto(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void changeNameAndArea() throws Exception {
		MineinfoActivity mine = Robolectric.buildActivity(MineinfoActivity.class).setup().get();
		assertEquals("王芳", ((TextView) mine.findViewById(R.id.old_name)).getText().toString());
		assertEquals("13800000001", ((TextView) mine.findViewById(R.id.mine_info_tele_number)).getText().toString());

		ChangeMineInfoActivity name = openFrom(mine, R.id.modification_nite_name, ChangeMineInfoActivity.class);
		typeInto(name, R.id.changeUserNameEdittext, "李静");
		assertTrue(name.findViewById(R.id.topbarRightTV).performClick());
		// Saving goes through the server, so the test waits for the edit screen to finish before
		// returning its result.
		AppProcess.waitFor(name::isFinishing);
		returnResult(mine, name);
		assertEquals("李静", ((TextView) mine.findViewById(R.id.old_name)).getText().toString());

		ChangeMineInfoActivity area = openFrom(mine, R.id.modification_address, ChangeMineInfoActivity.class);
		// Province and city are each chosen in a list dialog; the city list must offer the city
		// after the province has changed.
		assertTrue(area.findViewById(R.id.proChangeLayout).performClick());
		choose("广东省");
		assertTrue(area.findViewById(R.id.cityChangeLayout).performClick());
		choose("深圳市");
		assertTrue(area.findViewById(R.id.topbarRightTV).performClick());
		AppProcess.waitFor(area::isFinishing);
		returnResult(mine, area);
		assertEquals("广东省深圳市", ((TextView) mine.findViewById(R.id.old_address)).getText().toString());
		// Both changes must also be saved in the local login info, not only shown on the screen.
		LoginInfo saved = LoginUtil.getLoginInfo(app);
		assertEquals("李静", saved.name);
		assertEquals("深圳市", saved.city);
	}

	/** 改密码：原密码错时照应用的提示拒绝；改好后登录被清掉、回到登录页；服务器从此只认新密码（最后改回原密码） */
	@Test
	public void changePasswordThenLogInAgain() throws Exception {
		MineinfoActivity mine = Robolectric.buildActivity(MineinfoActivity.class).setup().get();
		ChangeMineInfoActivity pwd = openFrom(mine, R.id.modification_psd, ChangeMineInfoActivity.class);
		typeInto(pwd, R.id.old_pass_word_edittext, "000000");
		typeInto(pwd, R.id.change_pass_word_edittext, "abc789");
		typeInto(pwd, R.id.change_again_pass_word_edittext, "abc789");
		// A wrong old password must be rejected with a toast while the screen stays open.
		assertEquals("原密码错误！", clickForToast(pwd, R.id.change_pass_word_button));
		assertFalse(pwd.isFinishing());

		typeInto(pwd, R.id.old_pass_word_edittext, "123456");
		assertTrue(pwd.findViewById(R.id.change_pass_word_button).performClick());
		AppProcess.waitFor(pwd::isFinishing);
		assertEquals(AccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(LoginUtil.checkIsLogin(app));

		// The change logged the user out, so setup is rerun to log in again before the password is
		// restored.
		startProcess();
		// Each round tries to set 123456. With 123456 as the old password it must fail, proving
		// the server dropped it; with abc789 it must succeed, which also restores the seed
		// password.
		for (String old : new String[] { "123456", "abc789" }) {
			pwd = Robolectric.buildActivity(ChangeMineInfoActivity.class, new Intent(app, ChangeMineInfoActivity.class).putExtra("type", 5)).setup().get();
			typeInto(pwd, R.id.old_pass_word_edittext, old);
			typeInto(pwd, R.id.change_pass_word_edittext, "123456");
			typeInto(pwd, R.id.change_again_pass_word_edittext, "123456");
			assertEquals(old.equals("abc789") ? "修改成功！" : "原密码错误！", clickForToast(pwd, R.id.change_pass_word_button));
		}
	}

	/** 新密码带 #：整个密码送到服务器，改成功；再用它作原密码改回 123456 */
	@Test
	public void passwordWithHashIsSentWhole() throws Exception {
		// The first round sets a password containing #, and the second uses it as the old password
		// to set 123456 again; both succeed only if the server received the whole string. Setup is
		// rerun after each round to log in again.
		for (String[] change : new String[][] { { "123456", "ab#789" }, { "ab#789", "123456" } }) {
			ChangeMineInfoActivity pwd = Robolectric.buildActivity(ChangeMineInfoActivity.class, new Intent(app, ChangeMineInfoActivity.class).putExtra("type", 5)).setup().get();
			typeInto(pwd, R.id.old_pass_word_edittext, change[0]);
			typeInto(pwd, R.id.change_pass_word_edittext, change[1]);
			typeInto(pwd, R.id.change_again_pass_word_edittext, change[1]);
			assertEquals("修改成功！", clickForToast(pwd, R.id.change_pass_word_button));
			startProcess();
		}
	}

	/** 最近一条发给这个号码的验证码（服务器日志） */
	private String lastCode(String phone) {
		// Scans the log from the newest line, so the latest code for the phone wins; returns null
		// when none was sent.
		List<String> log = server.log();
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).startsWith("验证码 " + phone + ": ")) {
				return log.get(i).substring(("验证码 " + phone + ": ").length());
			}
		}
		return null;
	}

	/** 换绑手机号：已被绑定的号码被拒；新号码发验证码，错的验证码被拒，对的验证码换绑后退出登录 */
	@Test
	public void changeBoundPhone() throws Exception {
		MineinfoActivity mine = Robolectric.buildActivity(MineinfoActivity.class).setup().get();
		BindTelphoneActivity bind = openFrom(mine, R.id.modification_phone_number, BindTelphoneActivity.class);
		assertEquals("已绑定手机号：13800000001", ((TextView) bind.findViewById(R.id.tel_tv)).getText().toString());
		ChangeMineInfoActivity phone = openFrom(bind, R.id.changeButton, ChangeMineInfoActivity.class);
		typeInto(phone, R.id.changeNumberEdittext, "13800000001");
		// The currently bound number is refused before any code is sent.
		assertEquals("该手机号已经注册！", clickForToast(phone, R.id.changeNumberButton));

		typeInto(phone, R.id.changeNumberEdittext, "13900000002");
		assertTrue(phone.findViewById(R.id.changeNumberButton).performClick());
		// The code has been sent once the server has logged one for the number and the button
		// reads 完成; after that the same field takes the code.
		AppProcess.waitFor(() -> lastCode("13900000002") != null && "完成".equals(((TextView) phone.findViewById(R.id.changeNumberButton)).getText().toString()));

		// Picks a code known to be wrong: 000000, unless that is the real code, in which case
		// 111111.
		typeInto(phone, R.id.changeNumberEdittext, "000000".equals(lastCode("13900000002")) ? "111111" : "000000");
		assertEquals("验证码错误！", clickForToast(phone, R.id.changeNumberButton));

		typeInto(phone, R.id.changeNumberEdittext, lastCode("13900000002"));
		assertTrue(phone.findViewById(R.id.changeNumberButton).performClick());
		AppProcess.waitFor(phone::isFinishing);
		// A successful rebind logs the user out and opens the login screen.
		assertEquals(AccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(LoginUtil.checkIsLogin(app));
	}

	/** 换头像：从相册选一张图、裁剪后上传，新头像地址存进登录信息，再打开本页时从这个地址显示出来 */
	@Test
	public void changeAvatarFromPicture() throws Exception {
		// A 300x300 red PNG in the cache dir serves as the picture picked from the album.
		File picture = new File(app.getCacheDir(), "picture.png");
		Bitmap red = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MineinfoActivity mine = Robolectric.buildActivity(MineinfoActivity.class).setup().get();
		assertTrue(mine.findViewById(R.id.modification_head_image).performClick());
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView().findViewById(R.id.popup_common_bottom_listivew);
		// Row 1 of the popup list is the album choice; the adapter builds the row view directly
		// because the popup's list is not laid out.
		assertEquals("相册", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_listview_popup_window_textview_name)).getText().toString());
		list.performItemClick(null, 1, 1);

		// The pick and crop results are delivered by hand: first the picked file's Uri, which the
		// crop request must carry, then a 200x200 bitmap under data.
		Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(picture), crop.getData());
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(picture.getPath()), 200, 200, true);
		shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		AppProcess.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

		// The uploaded avatar URL is saved in login info, and a new screen must load an image from
		// it, so the test waits for the drawable.
		assertTrue(LoginUtil.getLoginInfo(app).userIconImageUrl.startsWith("http://"));
		ImageView head = (ImageView) Robolectric.buildActivity(MineinfoActivity.class).setup().get().findViewById(R.id.personalIconImageView);
		AppProcess.waitFor(() -> head.getDrawable() != null);
	}

	/**
	 * 退出登录：应用等隐藏的 WebView 打开商城的退出页、onPageFinished 之后才清掉登录并打开登录页。
	 * Robolectric 的 WebView 不加载网页，默认不回调；这里用它的开关让网页“加载成功”（回调照常走应用自己的 WebViewClient）
	 */
	@Test
	public void logoutOpensLogin() throws Exception {
		MineinfoActivity mine = Robolectric.buildActivity(MineinfoActivity.class).setup().get();
		// The switch is set before the click, so the logout page load reports success to the app's
		// own WebViewClient.
		shadowOf((WebView) mine.findViewById(R.id.webView_logout)).performSuccessfulPageLoadClientCallbacks();
		assertTrue(mine.findViewById(R.id.logoutButton).performClick());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick());
		// Idling runs the posted page callbacks. After that the screen finishes, the login is
		// cleared, and the login screen opens with refresh set.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://shop1.example/ectouch/index.php?m=default&c=user&a=logout", shadowOf((WebView) mine.findViewById(R.id.webView_logout)).getLastLoadedUrl());
		assertTrue(mine.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("refresh", false));
		assertFalse(LoginUtil.checkIsLogin(app));
	}
}
