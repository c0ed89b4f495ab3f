/*
 * Reuses the store payment screen for a doctor consultation service. The header shows service
 * months and the total, and the address row is hidden. Orders and status queries go to the
 * consultation endpoints with the doctor id, the uid and the month count.
 */
package com.zalvilix.app360;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;

/**
 * 咨询医生服务的支付：与商品的支付列表相同，页头是服务月数与合计，订单是医生服务的订单<br/>
 * Intent参数："totalServiceFees"(int，元)、"doctorId"(String)、"months"(int，购买月数)、"serviceTimes"(int，服务月数)
 */
public class ZixunPayListActivity extends StorePayListActivity {
	private String doctorId;
	private int months;

	@Override
	protected void showHeader(Intent intent) {
		doctorId = intent.getStringExtra("doctorId");
		// Defaults to 1 month; the header shows "serviceTimes", which falls back to this value.
		months = intent.getIntExtra("months", 1);
		((TextView) findViewById(R.id.pay_list_header)).setText(getString(R.string.pay_list_service_months, intent.getIntExtra("serviceTimes", months)));
		((TextView) findViewById(R.id.pay_list_total_fees)).setText(getString(R.string.pay_list_total_fees, intent.getIntExtra("totalServiceFees", 0)));
		findViewById(R.id.pay_list_address).setVisibility(View.GONE);
	}

	@Override
	protected void makeOrder() {
		WebApi.getZixunDoctorOrder(doctorId, LoginUtil.getLoginUid(this), months, this, REQUEST_ORDER);
	}

	@Override
	protected void queryOrder(String orderId) {
		WebApi.getZixunDoctorOrderNotify(orderId, this, REQUEST_ORDER_NOTIFY);
	}
}
