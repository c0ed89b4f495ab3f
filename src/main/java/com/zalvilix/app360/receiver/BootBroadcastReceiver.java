/*
 * Starts AppService whenever this receiver gets a broadcast. The action is not checked, so every
 * intent delivered here starts the service and logs a line.
 */
package com.zalvilix.app360.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvilix.app360.service.AppService;
import com.zalvilix.lib.utils.LogUtilBase;

public class BootBroadcastReceiver extends BroadcastReceiver {

    public BootBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtilBase.LogD(null,"开机自动服务自动启动.....");
        Intent mBootIntent = new Intent(context, AppService.class);
        context.startService(mBootIntent);
    }
}
