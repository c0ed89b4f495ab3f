/*
 * Shows a device detail web page chosen by the "type" extra and offers a call to the number shown
 * on screen. onCreate maps type 0, 1 or 2 to one of three pages and loads it into the WebView, and
 * the back button finishes the activity. The call icon opens a confirmation dialog that shows the
 * number with separators and, on confirm, starts a direct call. getSeperatorString only formats
 * the dialog text; the call itself uses the unformatted number.
 */
package com.zalvilix.bloodglucose.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.widget.MyDialog;

public class BloodGlucose_DeviceDetailActivity  extends Activity {

    WebView myWeb;
    private LayoutInflater layoutInflater = null;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutInflater = LayoutInflater.from(BloodGlucose_DeviceDetailActivity.this);
        setContentView(R.layout.devicedetail);
        // A missing extra gives type 0 and so the first page; values outside 0 to 2 match no case.
        type = getIntent().getIntExtra("type", 0);
        String url = "";
        switch (type) {
            case 0:
                url = "http://203.0.113.10:9090/jeecg/device1.jsp";
                break;
            case 1:
                url = "http://203.0.113.10:9090/jeecg/device2.jsp";
                break;
            case 2:
                url = "http://203.0.113.10:9090/jeecg/device3.jsp";
                break;

            default:
                break;
        }

        myWeb = (WebView) BloodGlucose_DeviceDetailActivity.this.findViewById(R.id.deviceDetailWebView);
        myWeb.loadUrl(url);


        Button backButton = (Button) BloodGlucose_DeviceDetailActivity.this.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new
                                              View.OnClickListener() {


                                                  @Override

                                                  public void onClick(View v) {

                                                      finish();

                                                  }

                                              }
        );
        ImageView callButton = (ImageView) findViewById(R.id.callButton);
        final TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
        callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number is read when the icon is tapped, so the dialog and the call use
                // whatever text tv_phone holds at that moment.
                final String callNumberText = tv_phone.getText().toString();
                new MyDialog(BloodGlucose_DeviceDetailActivity.this).setTitle(R.string.dialog_toast_title)
                        .setMessage(
                                getSeperatorString(callNumberText))
                        .setIcon(R.drawable.dialog_title_icon)

                        .setPositiveButton(R.string.call, new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // ACTION_CALL places the call directly without the dialer;
                                // startActivity throws SecurityException without the CALL_PHONE
                                // permission, which is caught and printed so the activity stays
                                // open.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                        .parse("tel:"+callNumberText));
                                try {
                                    BloodGlucose_DeviceDetailActivity.this.startActivity(intent);
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                            }
                        })
                        .create(null)
                        .show();
            }
        });
    }


    // 在第3位和第6位字符前插入'-'，用于显示号码
    private String getSeperatorString(String orginalStr) {
        // For example, "4001234567" becomes "400-123-4567", because a '-' is appended just before
        // the characters at index 3 and 6; strings of three characters or fewer come back
        // unchanged.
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
