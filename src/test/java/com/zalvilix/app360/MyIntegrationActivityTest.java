/*
 * Checks that the voucher screen loads the logged-in user's vouchers: user 1001 gets two rows, and
 * user 1002 gets the empty-state view with the data frame hidden.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyIntegrationActivityTest {
	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	/**
	 * Login comes before building the screen, because the screen's fetch runs for whoever is
	 * logged in when it is created.
	 */
	private MyIntegrationActivity open(String uid) {
		AppProcess.login(uid);
		return Robolectric.buildActivity(MyIntegrationActivity.class).setup().get();
	}

	/** 代金券按登录用户向服务器取 */
	@Test
	public void listsTheLoggedInUsersVouchers() throws Exception {
		MyIntegrationActivity screen = open("1001");
		ListView list = (ListView) screen.findViewById(R.id.listview_my_integration);
		// The adapter is set only once the reply has arrived, so its presence marks the load as
		// done.
		AppProcess.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1, the second voucher, is built directly from the adapter. It is used and is worth
		// 50.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("DJQ0001102", ((TextView) row.findViewById(R.id.textview_intergration_num)).getText().toString());
		assertEquals("已使用", ((TextView) row.findViewById(R.id.textview_intergration_is_use)).getText().toString());
		assertEquals("50", ((TextView) row.findViewById(R.id.textview_intergration_price)).getText().toString());
	}

	@Test
	public void userWithoutVouchersSeesNoData() throws Exception {
		MyIntegrationActivity screen = open("1002");
		AppProcess.waitFor(() -> screen.findViewById(R.id.integration_no_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.data_frameLayout).getVisibility());
	}
}
