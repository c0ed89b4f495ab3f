/*
 * Exercises login, registration and password reset by typing into the real screens and clicking
 * their buttons against a stub server. The server keeps its users across tests in one JVM, so each
 * test uses its own phone number. Results are observed in three ways: through toast text from
 * clickForToast(), through intents popped from the application's shadow queue, and through
 * verification codes read back from the server log. The helpers build on each other: openRegister,
 * then sendCode, then passCode, then register. Each step waits for the previous one's visible
 * effect before it continues.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvilix.app360.data.db.LoginAccounts;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** 登录、注册、找回密码：经画面对替身服务器（服务器的用户在同一 JVM 里保留，每个测试用自己的手机号） */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		server = StubServer.start();
	}

	/**
	 * Sets the text directly on the field, with no key events, which is enough for the activities'
	 * own reads of the field.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** 应用的提示（CustomToast 单例）里的文字控件 */
	private static TextView toastText() {
		// Returns null until the first toast has been shown; after that it returns the text view
		// inside the most recent toast.
		return ShadowToast.getLatestToast() == null ? null
				: (TextView) ShadowToast.getLatestToast().getView().findViewById(com.zalvilix.lib.R.id.toast_text);
	}

	/**
	 * 点击并等应用给出下一条提示，返回提示文字。文字提示写进提示的控件；
	 * 资源Id的提示在 Robolectric 下只由 ShadowToast 记下，控件不变
	 */
	private static String clickForToast(Activity a, int id) throws Exception {
		// The toast view is reused, so its old text is cleared first. Otherwise a toast shown by
		// resource id, which leaves the view untouched, would return the previous message.
		if (toastText() != null) {
			toastText().setText("");
		}
		// The count is captured before the click, so the wait only ends on a toast produced by
		// this click.
		int shown = ShadowToast.shownToastCount();
		assertTrue(a.findViewById(id).performClick());
		AppProcess.waitFor(() -> ShadowToast.shownToastCount() > shown);
		String text = toastText().getText().toString();
		// Empty view text means the toast was shown by resource id, so the text ShadowToast
		// recorded is returned instead.
		return text.isEmpty() ? ShadowToast.getTextOfLatestToast() : text;
	}

	/** 服务器日志里这个手机号最近的验证码 */
	private String code(String phone) {
		// Scans the whole log and keeps the last match, so the newest code wins after repeated
		// requests. It returns null if no code was logged for this phone.
		String code = null;
		for (String line : server.log()) {
			Matcher m = Pattern.compile("验证码 " + phone + ": (\\d+)").matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	private RegisterActivity openRegister(boolean isRegister, String phone) throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(app, RegisterActivity.class).putExtra("isRegister", isRegister)).setup().get();
		type(a, R.id.registerEdittext, phone);
		return a;
	}

	/** 取验证码，之后 120 秒内不能再取 */
	private RegisterActivity sendCode(boolean isRegister, String phone) throws Exception {
		RegisterActivity a = openRegister(isRegister, phone);
		View resend = a.findViewById(R.id.register_step1_nexttext);
		assertTrue(resend.performClick());
		// Waiting for the disabled countdown confirms the request went through before the caller
		// reads the code from the log.
		AppProcess.waitFor(() -> !resend.isEnabled() && ((TextView) resend).getText().toString().endsWith("秒后重新获取"));
		return a;
	}

	/** 注册或找回密码的前两步：取验证码，填日志里的验证码，下一步到设置密码 */
	private RegisterActivity passCode(boolean isRegister, String phone) throws Exception {
		RegisterActivity a = sendCode(isRegister, phone);
		type(a, R.id.registerCodeEdittext, code(phone));
		assertTrue(a.findViewById(R.id.register_step1_nextbutton).performClick());
		// Step three becoming visible is the sign that the code was accepted.
		AppProcess.waitFor(() -> a.findViewById(R.id.register_step3_layout).getVisibility() == View.VISIBLE);
		return a;
	}

	private void register(String phone, String pwd) throws Exception {
		RegisterActivity a = passCode(true, phone);
		type(a, R.id.pwdEdittext, pwd);
		type(a, R.id.surePwdEdittext, pwd);
		assertEquals("注册成功", clickForToast(a, R.id.registerButton));
		assertTrue(a.isFinishing());
	}

	/** 从首页“我的”进入的登录（isBack=false），返回提示文字 */
	private String login(String name, String pwd) throws Exception {
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class,
				new Intent(app, AccountActivity.class).putExtra("isBack", false)).setup().get();
		type(a, R.id.accountLoginNameEditText, name);
		type(a, R.id.accountLoginPwdEditText, pwd);
		return clickForToast(a, R.id.accountLoginButton);
	}

	private String startedActivity() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void loginSavesAccountAndOpensHome() throws Exception {
		register("13800000011", "abc123");
		// Keeps the uid from registration, clears the login state, and drops queued intents. This
		// way startedActivity later sees only what the login itself starts.
		String uid = LoginUtil.getLoginUid(app);
		LoginUtil.clearLoginInfo(app);
		shadowOf(app).clearNextStartedActivities();

		// An empty password and an empty name each give their own prompt, and neither starts an
		// activity.
		assertEquals("请输入密码", login("13800000011", ""));
		assertEquals("请输入手机号或用户名", login("", "abc123"));
		assertEquals("登录成功", login("13800000011", "abc123"));
		assertEquals(IndexActivity.class.getName(), startedActivity());
		assertEquals(uid, LoginUtil.getLoginUid(app));
		assertEquals(uid, LoginAccounts.getLoginAccount(app, "13800000011").uid);

		// 下次从别的画面打开（isBack 默认 true）：帐号已填好；注册、找回密码的链接
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// Opened without isBack=false and not as task root, like a screen reached from elsewhere.
		// After login the test expects the activity to finish and nothing new to start.
		shadowOf(a).setIsTaskRoot(false);
		assertEquals("13800000011", a.mAccountsEditText.getText().toString());
		assertTrue(a.findViewById(R.id.topbarRightTV).performClick());
		assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("isRegister", false));
		assertTrue(a.findViewById(R.id.accountLoginForgetPwdTextView).performClick());
		assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra("isRegister", true));
		// 下拉框里选已保存的帐号：帐号与记住的密码填入，登录后回到原画面
		type(a, R.id.accountLoginNameEditText, "");
		type(a, R.id.accountLoginPwdEditText, "");
		assertTrue(a.findViewById(R.id.accountLoginNameMoreImgBtn).performClick());
		assertTrue(a.mPop.isShowing());
		// The adapter row is built by hand and clicked. Row 0 is the account saved by the login
		// above.
		View row = a.mAccountAdapter.getView(0, null, new FrameLayout(a));
		assertTrue(row.findViewById(R.id.login_name_more_layout).performClick());
		assertFalse(a.mPop.isShowing());
		assertEquals("13800000011", a.mAccountsEditText.getText().toString());
		assertEquals("abc123", a.mPassEditText.getText().toString());
		assertEquals("登录成功", clickForToast(a, R.id.accountLoginButton));
		assertTrue(a.isFinishing());
		assertNull(startedActivity());
	}

	@Test
	public void registerThenCompleteInfoOrSkip() throws Exception {
		RegisterActivity r = openRegister(true, "13800000002");
		assertTrue(r.findViewById(R.id.register_protocol_text).performClick());
		assertEquals(ProtocolActivity.class.getName(), startedActivity());

		register("13800000002", "abc123");
		// After registration a numeric uid is stored as the login.
		assertTrue(LoginUtil.getLoginUid(app).matches("\\d+"));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(GoToCompleteInfoActivity.class.getName(), next.getComponent().getClassName());

		// 完善资料：打开注册版（简短）的个人资料
		GoToCompleteInfoActivity done = Robolectric.buildActivity(GoToCompleteInfoActivity.class, next).setup().get();
		assertTrue(done.findViewById(R.id.register_success).performClick());
		Intent info = shadowOf(app).getNextStartedActivity();
		assertEquals(AccountInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("register", info.getStringExtra("InfoType"));
		// 跳过：进首页
		assertTrue(done.findViewById(R.id.topbarRightTV).performClick());
		assertEquals(IndexActivity.class.getName(), startedActivity());
		assertTrue(done.isFinishing());
	}

	@Test
	public void resetPasswordThenOnlyNewOneLogsIn() throws Exception {
		register("13800000003", "old123");
		// passCode(false) walks the reset flow. Its step shows the reset hint and hides the
		// username field that registration uses.
		RegisterActivity r = passCode(false, "13800000003");
		assertEquals(View.VISIBLE, r.findViewById(R.id.forget_step2_nexthint).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.usernameEdittext).getVisibility());
		type(r, R.id.pwdEdittext, "new456");
		type(r, R.id.surePwdEdittext, "new456");
		assertEquals("密码重置成功，请使用新密码登录", clickForToast(r, R.id.registerButton));
		assertTrue(r.isFinishing());

		// Clears the intents queued by the reset screens, so the failed login's assertNull checks
		// only that login.
		shadowOf(app).clearNextStartedActivities();
		assertEquals("帐号或密码错误", login("13800000003", "old123"));// 旧密码被拒绝
		assertNull(startedActivity());
		assertEquals("登录成功", login("13800000003", "new456"));
		assertEquals(IndexActivity.class.getName(), startedActivity());
	}

	@Test
	public void serverRefusesRegisteredPhoneUnknownPhoneAndWrongCode() throws Exception {
		register("13800000004", "abc123");
		// The send-code button checks registration status: a registered phone is refused for
		// sign-up, and an unknown phone is refused for reset.
		assertEquals("该手机号已注册", clickForToast(openRegister(true, "13800000004"), R.id.register_step1_nexttext));
		assertEquals("该手机号尚未注册", clickForToast(openRegister(false, "13800000005"), R.id.register_step1_nexttext));

		RegisterActivity r = sendCode(true, "13800000006");
		// Chooses a code certain to differ from the logged one: 000000, or 111111 if 000000 is the
		// real code.
		type(r, R.id.registerCodeEdittext, code("13800000006").equals("000000") ? "111111" : "000000");
		((CheckBox) r.findViewById(R.id.register_protocol_cb)).setChecked(false);
		// With the box unchecked, the agreement prompt appears even though the code is wrong.
		assertEquals("请阅读《示例科技协议》!", clickForToast(r, R.id.register_step1_nextbutton));
		((CheckBox) r.findViewById(R.id.register_protocol_cb)).setChecked(true);
		// Once the box is checked, the wrong code is reported and the password step stays hidden.
		assertEquals("验证码错误", clickForToast(r, R.id.register_step1_nextbutton));
		assertEquals(View.GONE, r.findViewById(R.id.register_step3_layout).getVisibility());
	}
}
