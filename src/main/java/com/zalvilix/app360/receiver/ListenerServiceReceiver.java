/*
 * Acts on a periodic serviceAlarm broadcast. It reads the pedometer's saved state flags, logs them
 * to a file, and starts StepService when the flags show it neither ended normally nor is marked as
 * running.
 */
package com.zalvilix.app360.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvilix.app360.service.StepService;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.Utils;

public class ListenerServiceReceiver extends BroadcastReceiver {
    public ListenerServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        /**
         * 闹铃机制：收到定时广播后判断需不需要重启Service，
         * 当service没有启动，此处启动Service。
         */
        String action = intent.getAction();
        if(action.equals("serviceAlarm")){
            // With neither key stored, endNormal defaults to true and isService to false, so no
            // restart happens.
            boolean normalEnd = AppConfig.getConfigBoolean("pedometer_endNormal", true);
            boolean isServices = AppConfig.getConfigBoolean("pedometer_isService", false);
            // debugMode defaults to 1 and is passed to Utils.output with each message.
            int debugMode = AppConfig.getConfigInt("pedometer_debugMode", 1);
            Utils.output(Utils.getFileOutputStreamInstance(context), debugMode,
                    "v0729-pedo-alam", "normalEnd:" + normalEnd
                            + " isServices:" + isServices);
            // 如果是异常状态，通知服务启动
            if (!normalEnd && !isServices) {
                Utils.output(Utils.getFileOutputStreamInstance(context), debugMode,
                        "v0729-pedo-alam", "alarm restart !!!");
                context.startService(new Intent(context, StepService.class));
            }
        }
    }
}
