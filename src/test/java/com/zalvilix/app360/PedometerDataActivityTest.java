/*
 * Checks the month view of step data. A 100-step walk is recorded, today's month is deleted
 * locally, and the month screen must still list today from the server's copy with steps and
 * calories. Tapping the row opens a day screen listing that one walk, and paging back a month
 * shows the no-data image.
 */
package com.zalvilix.app360;

import static com.zalvilix.app360.MainPedoMeterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.utils.DateUtilBase;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 运动数据：本月第一次进来取服务器上的记录（替换本地的），每天一行；点一天看这一天的每次运动；上个月没有数据 */
@RunWith(RobolectricTestRunner.class)
public class PedometerDataActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		AppProcess.login("1001");
	}

	@Test
	public void monthListsTheServersWalksAndADayItsWalks() throws Exception {
		Walking.stopWalk(Walking.startWalk(100));
		String today = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd");
		// With the month's local rows removed, the single row listed can only come from the
		// server.
		MyPedometer.deleteMonthMyPedometer(app, today.substring(0, 7));

		PedometerDataActivity data = Robolectric.buildActivity(PedometerDataActivity.class).setup().get();
		ListView month = (ListView) data.findViewById(R.id.pedometer_data_listview);
		AppProcess.waitFor(() -> month.getAdapter() != null);
		// populateItems lays out the adapter's rows as child views so that getChildAt returns real
		// rows.
		shadowOf(month).populateItems();
		assertEquals(1, month.getCount());
		View row = month.getChildAt(0);
		// The date column shows the day without a leading zero: for "2024-03-05", substring(8) is
		// "05" and parseInt gives "5".
		assertEquals(Integer.parseInt(today.substring(8)) + "", text(row, R.id.itemDataDate));
		assertEquals("100步", text(row, R.id.itemDataStep));
		assertEquals("3大卡", text(row, R.id.itemDataCalorie));

		row.findViewById(R.id.relativeDataItem).performClick();
		// The day screen is started for a result, so its intent is read with
		// getNextStartedActivityForResult.
		Intent day = shadowOf(data).getNextStartedActivityForResult().intent;
		PedometerDataDetailActivity detail = Robolectric.buildActivity(PedometerDataDetailActivity.class, day).setup().get();
		ListView walks = (ListView) detail.findViewById(R.id.pedometer_detail_listview);
		AppProcess.waitFor(() -> walks.getAdapter() != null);
		shadowOf(walks).populateItems();
		assertEquals(1, walks.getCount());
		assertEquals("100步", text(walks.getChildAt(0), R.id.itemDetailStep));

		// The left top-bar button moves the month view back one month.
		data.findViewById(R.id.topdateviewLeftButton).performClick();
		AppProcess.waitFor(() -> data.findViewById(R.id.noDataImage).getVisibility() == View.VISIBLE);
	}
}
