/*
 * Handles an incoming-call broadcast by reading its from and type extras and writing one debug log
 * line; nothing else is done with the call.
 */
package com.zalvilix.app360.hx.hy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.util.EMLog;

public class CallReceiver extends BroadcastReceiver{
	  @Override
	    public void onReceive(Context context, Intent intent) {
	        String from = intent.getStringExtra("from");
	        String type = intent.getStringExtra("type");
	        EMLog.d("CallReceiver", "app received a incoming call");
	    }
}
