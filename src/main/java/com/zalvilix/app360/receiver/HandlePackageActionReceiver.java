/*
 * Restarts AppService through its static startAppService helper when a package-restarted broadcast
 * arrives. Every other action is ignored.
 */
package com.zalvilix.app360.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvilix.app360.service.AppService;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;

/**
 * 监听包程序的变化
 *
 */
public class HandlePackageActionReceiver extends BroadcastReceiver {
    public HandlePackageActionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String mActionString = intent.getAction();
        // A broadcast whose action counts as empty stops here, before the comparison.
        if(StringUtilBase.stringIsEmpty(mActionString))
            return;
        // 包被重启时，重新启动AppService服务
        if(mActionString.equals(Intent.ACTION_PACKAGE_RESTARTED)){
            LogUtilBase.LogD(null, "HandlePackageActionReceiver ACTION_PACKAGE_RESTARTED");
            AppService.startAppService(context);
        }
    }
}
