/*
 * Robolectric tests of the shop tab on the home screen. They cover the shop URL built from the
 * stored shop account, links that keep the source parameter, the reload text shown for a failed
 * page, and WeChat payment from the shop, both unpaid and paid. Before each test the setup starts
 * StubServer and the process, logs in as 1001, stores the shop user name and encrypted password in
 * ShareConfig, opens the shop tab and keeps its WebView. WebPages loads and taps pages in that
 * WebView, and answer is also used by another test class.
 */
package com.zalvilix.app360;

import static com.zalvilix.app360.BuyPrivateDoctorTest.installWeChat;
import static com.zalvilix.app360.AppProcess.login;
import static com.zalvilix.app360.PrivateDoctorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360_2.R;
import com.zalvilix.app360_2.wxapi.WXPayEntryActivity;
import com.zalvilix.lib.utils.StringEncode;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** 首页“商城”标签页的网页商城，在商城里用微信支付（替身不支付，测试自己设成已支付时走支付成功的路） */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
	/**
	 * Base shop address that every expected URL in these tests is built on.
	 */
	private static final String SHOP = "http://shop.mall.example/ectouch/index.php";
	private StubServer server;
	private IndexActivity home;
	private WebView web;

	@Before
	public void openMall() throws Exception {
		server = StubServer.start();
		AppProcess.start();
		// 登录时应用存下的商城帐号与加密的密码
		login("1001");
		ShareConfig.setConfig(RuntimeEnvironment.getApplication(), "userName", "wangfang");
		// The password is stored encrypted, while the shop URL is expected to carry it in plain
		// form as 123456.
		ShareConfig.setConfig(RuntimeEnvironment.getApplication(), "mima", StringEncode.encrypt("123456"));
		home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.index_btn_04_index).performClick();
		// Runs the work posted by the tab click, so the WebView has loaded its first URL before
		// tests read it.
		shadowOf(Looper.getMainLooper()).idle();
		web = (WebView) home.findViewById(R.id.webView_index_mall);
	}

	/**
	 * The pay answer is static state in WXAPIFactory, so it is reset to -1 after each test;
	 * otherwise the 0 set by the paid test would carry over.
	 */
	@After
	public void unpaid() {
		WXAPIFactory.setPayAnswer(-1);
	}

	/** 买第一件商品并点微信支付：返回微信替身交回支付结果时打开的画面 */
	private WXPayEntryActivity buyAndPay() throws Exception {
		// WeChat must be reported as installed before paying; the order page is the one returned
		// by tapping the buy button.
		installWeChat();
		String order = WebPages.tap(web, WebPages.load(web), "立即购买");
		WebPages.tap(web, order, "微信支付");
		return answer(home);
	}

	/** 微信替身应答支付时启动的结果画面（由 from 打开） */
	static WXPayEntryActivity answer(Activity from) throws Exception {
		// The one-element array lets the lambda keep the intent it polled. waitFor repeats until
		// from has started an activity, which must be the pay result screen.
		Intent[] started = new Intent[1];
		AppProcess.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(WXPayEntryActivity.class.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(WXPayEntryActivity.class, started[0]).setup().get();
	}

	@Test
	public void shopPageOfTheUserKeepsSourceOnLinks() throws Exception {
		assertEquals(SHOP + "?username=wangfang&password=123456&source=android", shadowOf(web).getLastLoadedUrl());
		WebPages.tap(web, WebPages.load(web), "立即购买");
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("&user=wangfang&source=android"));
	}

	/** 密码带 #：作为一个参数值编码后放进商城地址，# 之后的部分不被当作网页内的位置丢掉 */
	@Test
	public void passwordWithHashStaysOneQueryValue() throws Exception {
		// A new home screen is built because the URL is made when the tab opens; the # must arrive
		// as %23 inside the password value.
		ShareConfig.setConfig(RuntimeEnvironment.getApplication(), "mima", StringEncode.encrypt("ab#789"));
		IndexActivity other = Robolectric.buildActivity(IndexActivity.class).setup().get();
		other.findViewById(R.id.index_btn_04_index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView shop = (WebView) other.findViewById(R.id.webView_index_mall);
		assertEquals(SHOP + "?username=wangfang&password=ab%23789&source=android", shadowOf(shop).getLastLoadedUrl());
	}

	@Test
	public void pageThatFailsShowsReloadText() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// A server socket on port 0 gets a free port. Closing it at once leaves nothing listening
		// there, so pointing http.proxyPort at it makes the page load fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			assertNull(WebPages.load(web));
		} finally {
			// The original proxy port is put back before the reload, so the second load can
			// succeed.
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(View.GONE, web.getVisibility());
		assertTrue(home.findViewById(R.id.reload_url).isShown());

		// Reloading must show the WebView again and hide the layout that holds the reload text.
		home.findViewById(R.id.reload_url).performClick();
		assertNotNull(WebPages.load(web));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.rl_index_mall).getVisibility());
	}

	@Test
	public void payingInTheShopEndsUnpaid() throws Exception {
		WXPayEntryActivity result = buyAndPay();
		// The log line shows the prepaid order request reached the server and got 200 before
		// WeChat was asked to pay.
		assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET jeecg/dBSnswxPayController/prepaidOrder -> 200")));
		assertEquals("支付结果：失败！", text(result, R.id.wx_pay_result_tv));
		// 商城仍是这张订单
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("c=flow"));
		result.findViewById(R.id.pay_result_ok_tv).performClick();
		assertTrue(result.isFinishing());
	}

	/** 商城的支付成功只重新载入订单结果页；之后的医生服务支付照常向服务器确认（isMallPay 只管一次） */
	@Test
	public void paidShopPaymentShowsOrderResultAndNextDoctorPaymentIsConfirmed() throws Exception {
		// Answer 0 makes WeChat report a successful payment.
		WXAPIFactory.setPayAnswer(0);
		WXPayEntryActivity result = buyAndPay();
		// The order id is whatever follows pay_no= in the last URL; the next line checks the URL
		// is exactly the shop's Wxpay page for that id.
		String orderId = shadowOf(web).getLastLoadedUrl().replaceAll(".*pay_no=", "");
		assertEquals(SHOP + "?m=default&c=Wxpay&pay_no=" + orderId, shadowOf(web).getLastLoadedUrl());
		assertEquals("支付完成，请查看订单状态", text(result, R.id.wx_pay_result_tv));

		// A doctor purchase for doctor 101 with a fee of 30 follows the shop payment while WeChat
		// still answers success, so only the server's order check can make it fail.
		Intent intent = new Intent(home, BuyPrivateDoctorActivity.class).putExtra("docid", "101").putExtra("serviceFee", "30");
		BuyPrivateDoctorActivity buy = Robolectric.buildActivity(BuyPrivateDoctorActivity.class, intent).setup().get();
		buy.findViewById(R.id.buy_private_doctor_button).performClick();
		WXPayEntryActivity doctorResult = answer(buy);
		// 服务器没有收到这张订单的付款：确认的结果是失败
		AppProcess.waitFor(() -> "支付结果：失败！".equals(text(doctorResult, R.id.wx_pay_result_tv)));
		assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET jeecg/dBSnswxPayController/queryByOrderId")));
	}
}
