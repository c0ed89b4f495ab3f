/*
 * Covers buying a private-doctor service whose WeChat payment comes back unpaid, so nothing is
 * opened. Each test starts the app process and builds the home screen first, because the doctor
 * screens are opened from it. detail() opens a doctor and waits for its content, and
 * installWeChat() registers a WeChat package that supports payment. With WeChat present, the
 * purchase reaches WXPayEntryActivity, reports failure and leaves the service unbought; without it
 * the purchase stops at a toast.
 */
package com.zalvilix.app360;

import static com.zalvilix.app360.AppProcess.login;
import static com.zalvilix.app360.PrivateDoctorTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.zalvilix.app360_2.R;
import com.zalvilix.app360_2.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 购买私人医生服务，微信支付替身不支付，服务不开通 */
@RunWith(RobolectricTestRunner.class)
public class BuyPrivateDoctorTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		// 医生页都从首页打开，首页的五个页签（含商城）在下面
		Robolectric.buildActivity(IndexActivity.class).setup();
	}

	/**
	 * Package-private so other tests can open a doctor by id. docname is passed empty, and the
	 * wait holds until all_ll becomes visible.
	 */
	static DoctorDetailActivity detail(String docid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorDetailActivity.class).putExtra("docid", docid).putExtra("docname", "");
		DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup().get();
		AppProcess.waitFor(() -> detail.findViewById(R.id.all_ll).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** 装上一个支持支付的微信（元数据里的 SDK 版本），支付本身仍由替身作答 */
	static void installWeChat() {
		// The package is found by its name, and the OPEN_SDK_VERSION entry in its application
		// metadata marks payment support. installPackage registers it with the shadow package
		// manager.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = "com.tencent.mm";
		wechat.applicationInfo.metaData = new Bundle();
		wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 570425345);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}

	@Test
	public void payingByWeChatEndsUnpaidAndOpensNoService() throws Exception {
		login("2002");
		installWeChat();
		DoctorDetailActivity detail = detail("101");
		assertEquals("30元/周   100元/月", text(detail, R.id.doctor_detail_service_fees_textview));
		detail.findViewById(R.id.layout_private_doctor).performClick();
		// The layout_private_doctor click records the start of BuyPrivateDoctorActivity; the
		// intent is taken from the detail activity's shadow.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(BuyPrivateDoctorActivity.class.getName(), intent.getComponent().getClassName());

		BuyPrivateDoctorActivity buy = Robolectric.buildActivity(BuyPrivateDoctorActivity.class, intent).setup().get();
		// Fees read 30 per week and 100 per month, and the total of 30.00 is the weekly fee.
		assertEquals("合计：30.00元", text(buy, R.id.buy_private_doctor_total));
		buy.findViewById(R.id.buy_private_doctor_button).performClick();
		// 微信替身经应用的 WXPayEntryActivity 答：未支付
		WXPayEntryActivity result = MallTest.answer(buy);
		assertEquals("支付结果：失败！", text(result, R.id.wx_pay_result_tv));
		result.findViewById(R.id.pay_result_ok_tv).performClick();
		// After the failure is acknowledged, the static buyBttnClickable flag is true again, so
		// the buy button can be used once more.
		assertEquals(true, BuyPrivateDoctorActivity.buyBttnClickable);

		// 服务没有开通：详情仍可购买
		assertEquals("30元/周   100元/月", text(detail("101"), R.id.doctor_detail_service_fees_textview));
	}

	@Test
	public void withoutWeChatNothingIsOrdered() throws Exception {
		login("2003");
		// The buy screen is built straight from an intent with docid and serviceFee. No WeChat
		// package is installed here, so the button only raises the unsupported toast.
		Intent intent = new Intent(app, BuyPrivateDoctorActivity.class).putExtra("docid", "101").putExtra("serviceFee", "30");
		BuyPrivateDoctorActivity buy = Robolectric.buildActivity(BuyPrivateDoctorActivity.class, intent).setup().get();
		buy.findViewById(R.id.buy_private_doctor_button).performClick();
		assertEquals("不支持微信支付！", ShadowToast.getTextOfLatestToast());
	}
}

