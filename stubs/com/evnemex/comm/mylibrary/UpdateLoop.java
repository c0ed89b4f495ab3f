// Stand-in for com.evnemex.comm.mylibrary.UpdateLoop of the project's BLE device library (not
// present): runs work on one Looper's thread, at once when already on it, otherwise posted.
package com.evnemex.comm.mylibrary;

import android.os.Handler;
import android.os.Looper;

public class UpdateLoop {

    private final Handler mHandler;

    public UpdateLoop(Looper looper) {
        mHandler = new Handler(looper);
    }

    /**
     * 当前线程不是本循环的线程时需要投递
     */
    public boolean postNeeded() {
        return Looper.myLooper() != mHandler.getLooper();
    }

    /**
     * 在本循环的线程上就直接执行，否则投递过去
     */
    public void postIfNeeded(Runnable command) {
        if (postNeeded()) {
            mHandler.post(command);
        } else {
            command.run();
        }
    }

    /**
     * 延迟 interval 毫秒后在本循环的线程上执行（0 表示排到队尾）
     */
    public void postDelay(Runnable command, long interval) {
        mHandler.postDelayed(command, interval);
    }
}
