/*
 * Shows a help web page for one of two device kinds and lets the user call the support number
 * shown on screen. onCreate binds the views and reads the integer "type" extra. loadUrl then uses
 * that value to choose which page the WebView opens. The call button opens a dialog that shows the
 * number with dashes and, on confirm, starts a phone call to the raw number.
 */
package com.zalvilix.bloodpressure.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.widget.MyDialog;

/**
 * 设置帮助详情-示范操作
 */
public class BloodPressure_DeviceHelpDetailActivity extends Activity implements View.OnClickListener {
	// 血压计/胖高仪地址
	private WebView myWeb;
	private TextView tv_phone;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bloodpressure_device_helpdetail);

		myWeb = (WebView) findViewById(R.id.deviceDetailWebView);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.callButton).setOnClickListener(this);

		// A missing extra gives 0, so the first page is loaded by default.
		type = getIntent().getIntExtra("type", 0);//0 血压、1 胖高仪

		loadUrl();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			case R.id.callButton://联系客服


				dialog();

				break;

			default:
				break;


		}
	}

	private void loadUrl() {
		String url = "";

		// Only types 0 and 1 set a page; any other value leaves url at its initial value when
		// loadUrl is called.
		switch (type) {

			case 0://血压计

				url = "http://203.0.113.10:9090/jeecg/maibo.jsp";

				break;

			case 1://胖高仪

				url = "http://203.0.113.10:9090/jeecg/pangao.jsp";

				break;

		}

		myWeb.loadUrl(url);
	}

	private void dialog() {

		// The number is read when the dialog opens, so later changes to tv_phone do not affect
		// this call.
		final String callNumberText = tv_phone.getText().toString();
		new MyDialog(BloodPressure_DeviceHelpDetailActivity.this).setTitle(R.string.dialog_toast_title)
				.setMessage(getSeperatorString(callNumberText))
				.setIcon(R.drawable.dialog_title_icon)
				.setPositiveButton(R.string.call, new View.OnClickListener() {

					public void onClick(View arg0) {
						// The undashed text goes into the tel: URI; the dashed form is only for
						// display.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNumberText));
						try {
							// ACTION_CALL needs the call-phone permission; without it a
							// SecurityException is caught and only its trace is printed, so no
							// call starts.
							startActivity(intent);
						} catch (SecurityException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(R.string.cancel, new View.OnClickListener() {

			public void onClick(View arg0) {

			}
		}).create(null).show();

	}

	/**
	 * Puts a dash before the characters at index 3 and 6. For example, "4001234567" becomes
	 * "400-123-4567" and "12345" becomes "123-45", while empty input returns an empty string.
	 */
	private String getSeperatorString(String orginalStr) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < orginalStr.length(); i++) {
			char c = orginalStr.charAt(i);
			if (i == 3 || i == 6) {
				sb.append('-');
			}
			sb.append(c);
		}
		return sb.toString();
	}


}
