/*
 * Lists nearby Bluetooth LE blood pressure devices and lets the user connect to one so a
 * measurement screen can use it. While the activity is resumed it enables scanning on the shared
 * BleDeviceManager and takes device-list updates through a callback. Each update keeps only
 * devices that are not Disconnect or ConnectFailed in the list behind the adapter, and switches
 * between the list and a no-devices panel. Tapping a row's connect button pauses list updates and
 * starts one connection. When it succeeds, the MAC address is stored in
 * BloodPressure_DeviceDetectionActivity.deviceMacAddress, the other connected devices are dropped
 * and the activity finishes. onPause stops scanning and clears the callback.
 */
package com.zalvilix.bloodpressure.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.evnemex.comm.mylibrary.BleDevice;
import com.evnemex.comm.mylibrary.BleDeviceManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BloodPressure_DeviceChooseActivity extends BaseActivity implements
        OnClickListener {
    private ListView listview;
    private Button btn_back;
    private String TAG = "BP_DEVICE_DETECT_deviceCHoose";
    /**
     * Filtered devices shown by the adapter; rebuilt on each non-empty update from the manager and
     * read by row positions and by the connect callbacks.
     */
    private ArrayList<BleDevice> list = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Shared by all rows, so only one connect attempt can be in progress at a time; it is set back
     * to true 500 ms after a disconnect or connect error.
     */
    private boolean isAdapterBtnClickable = true;
    private LinearLayout ll_noDevices;
    /**
     * True while the no-devices panel is shown; back navigation then finishes with result code 106
     * instead of the default result.
     */
    private boolean isNoDevices = false;
    /**
     * False from the moment a connect button is tapped until that attempt disconnects or fails, so
     * back cannot leave during a connection.
     */
    private boolean mIsClickable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloodpressure_device_choose);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        btn_back = (Button) findViewById(R.id.btn_back);
        listview = (ListView) findViewById(R.id.listview);
        ll_noDevices = (LinearLayout) findViewById(R.id.ll_noDevices);

        adapter = new MyAdapter();
        listview.setAdapter(adapter);

        Log.i(TAG, "blood_device_choose_init");
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Scanning and the update callback are registered here, not in onCreate, so they are
        // restored each time the screen returns after onPause removed them.
        startInitBLE();
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Called with null rather than a context; the manager was already obtained with this
        // activity in startInitBLE during onResume.
        BleDeviceManager.get(null).disableBleScan();
        // Clearing the callback stops updates from touching this activity's list and views while
        // it is not in the foreground.
        BleDeviceManager.get(null).setUpdateDeviceListCallback(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "blood_device_choose_onDestory");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Blocked while a connection is in progress; the user only gets the connecting
                // toast.
                if (mIsClickable) {
                    if (isNoDevices) {
                        setResult(106);
                        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    } else {
                        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.connecting), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean key = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mIsClickable) {
                    if (isNoDevices) {
                        setResult(106);
                        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    } else {
                        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    }
                    // When back is allowed, the activity is finished and the key is also passed to
                    // the default handling. When it is blocked, super is skipped and false is
                    // returned.
                    key = super.onKeyDown(keyCode, event);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.connecting), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                key = super.onKeyDown(keyCode, event);
                break;
        }
        return key;
    }

    /**
     * Binds each filtered BleDevice to a row showing its icon, display name, MAC address and one
     * of three state views: a connect button, a connected label, or a progress bar with a
     * connecting label.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, because the list is cleared and rebuilt on every update
            // and has no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder clickHolder;
            ViewHolder holder;
            if (convertView == null) {
                // Rows are inflated only when no recycled view is offered; the holder stored as
                // the tag saves repeated findViewById lookups on reuse.
                convertView = LayoutInflater.from(BloodPressure_DeviceChooseActivity.this)
                        .inflate(R.layout.adapter_bloodpressure_device_choose, null);
                holder = new ViewHolder();

                holder.iv_device = (ImageView) convertView.findViewById(R.id.iv_device);
                holder.tv_deviceName = (TextView) convertView.findViewById(R.id.tv_deviceName);
                holder.tv_device_SN = (TextView) convertView.findViewById(R.id.tv_device_SN);
                holder.tv_conned = (TextView) convertView.findViewById(R.id.tv_conned);
                holder.btn_conn = (Button) convertView.findViewById(R.id.btn_conn);
                holder.pb_device = (ProgressBar) convertView.findViewById(R.id.pb_device);
                holder.tv_conning = (TextView) convertView.findViewById(R.id.tv_conning);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A final copy of the holder, so the click listener below can reach this row's views
            // to switch them to the connecting look at once.
            clickHolder = holder;
            final BleDevice item = list.get(position);
            // The icon depends on the name prefix; only the "RBP" and "ClinkBlood" prefixes set
            // one here.
            if (item.getDeviceName().startsWith("RBP")) {
                holder.iv_device.setImageResource(R.drawable.maibobo_icon);
            } else if (item.getDeviceName().startsWith("ClinkBlood")) {
                holder.iv_device.setImageResource(R.drawable.pangao_icon);
            }
            holder.tv_deviceName.setText(item.getDeviceDisplayName());
            holder.tv_device_SN.setText(item.getMacAddress());
            BleDevice.DeviceConnectState state = item.getDeviceState();
            // Discovered, Disconnect and ConnectFailed all show only the connect button.
            // Disconnect and ConnectFailed devices are normally filtered out of the list, but a
            // device can change state after filtering.
            if (state == BleDevice.DeviceConnectState.Discovered
                    || state == BleDevice.DeviceConnectState.Disconnect
                    || state == BleDevice.DeviceConnectState.ConnectFailed) {
                holder.tv_conned.setVisibility(View.GONE);
                holder.btn_conn.setVisibility(View.VISIBLE);
                holder.pb_device.setVisibility(View.GONE);
                holder.tv_conning.setVisibility(View.GONE);
            } else if (state == BleDevice.DeviceConnectState.Connected) {
                holder.tv_conned.setVisibility(View.VISIBLE);
                holder.btn_conn.setVisibility(View.GONE);
                holder.pb_device.setVisibility(View.GONE);
                holder.tv_conning.setVisibility(View.GONE);
            } else if (state == BleDevice.DeviceConnectState.Connecting) {
                holder.tv_conned.setVisibility(View.GONE);
                holder.btn_conn.setVisibility(View.GONE);
                holder.pb_device.setVisibility(View.VISIBLE);
                holder.tv_conning.setVisibility(View.VISIBLE);
            }
            Log.i(TAG, "position = " + position + ", name = " + item.getDeviceDisplayName() + ", state = " + state);
            holder.btn_conn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is cleared before anything else, so a second tap on any row is
                    // ignored until this attempt ends.
                    if (isAdapterBtnClickable) {
                        isAdapterBtnClickable = false;
                        setBackClickable(false);
                        clickHolder.tv_conned.setVisibility(View.GONE);
                        clickHolder.btn_conn.setVisibility(View.GONE);
                        clickHolder.pb_device.setVisibility(View.VISIBLE);
                        clickHolder.tv_conning.setVisibility(View.VISIBLE);
                        // Pausing list updates keeps the manager from replacing the rows while the
                        // connection is set up; the disconnect and error paths turn updates back
                        // on.
                        BleDeviceManager.get(BloodPressure_DeviceChooseActivity.this).setIsStartUpdateDevices(false);
                        item.connect(new BleDevice.BleDeviceCallback() {
                            @Override
                            public void onConnect(BleDevice device) {
                                // Only "RBP" devices are handed over at connect time. Other
                                // devices are handed over when onGetServices reports their
                                // services.
                                if (device.getDeviceName().startsWith("RBP")) {
                                    //交由外部管理
                                    device.setDeviceCallback(null);
                                    String macAddress = device.getMacAddress();
                                    Log.i(TAG, "mac address" + macAddress);
                                    if (!TextUtils.isEmpty(macAddress)) {
                                        // An empty address leaves the previously stored address
                                        // unchanged.
                                        BloodPressure_DeviceDetectionActivity.deviceMacAddress = macAddress;
                                    }
                                    //单例保持了引用，在连接完成后断开所有不是用于测量的连接
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).getDeviceState() == BleDevice.DeviceConnectState.Connected
                                                && !list.get(i).getMacAddress().equals(item.getMacAddress())) {
                                            list.get(i).disconnect();
                                        }
                                    }
                                    Log.i(TAG, "name = " + device.getDeviceDisplayName() + "," + "deviceMacAddress = " + macAddress);
                                    // Plain finish, so no result code is set and no exit animation
                                    // is used, unlike the back paths.
                                    finish();
                                }
                            }
                            @Override
                            public void onDisconnect(BleDevice device) {
                                Log.d(TAG, "item device onDisconnect");
                                // Back is allowed again at once, but connect buttons only after
                                // the 500 ms delay below.
                                setBackClickable(true);
                                // The Timer runs its task on its own thread, so the flag is reset
                                // through runOnUiThread. The cancel inside run ends the timer
                                // after its single run.
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                isAdapterBtnClickable = true;
                                            }
                                        });
                                    }
                                }, 500);
                                BleDeviceManager.get(BloodPressure_DeviceChooseActivity.this).setIsStartUpdateDevices(true);
                                // Rebuilding the rows replaces the connecting views set on the
                                // click with the device's current state.
                                adapter.notifyDataSetChanged();
                            }
                            @Override
                            public void onConnectError(BleDevice device, String error) {
                                setBackClickable(true);
                                // The error text from the device callback is shown as given.
                                Toast.makeText(BloodPressure_DeviceChooseActivity.this, error, Toast.LENGTH_SHORT).show();
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                isAdapterBtnClickable = true;
                                            }
                                        });
                                    }
                                }, 500);
                                BleDeviceManager.get(BloodPressure_DeviceChooseActivity.this).setIsStartUpdateDevices(true);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onGetServices(BleDevice device) {
                                //交由外部管理
                                device.setDeviceCallback(null);
                                String macAddress = device.getMacAddress();
                                if (!TextUtils.isEmpty(macAddress)) {
                                    BloodPressure_DeviceDetectionActivity.deviceMacAddress = macAddress;
                                }
                                //单例保持了引用，在连接完成后断开所有不是用于测量的连接
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getDeviceState() == BleDevice.DeviceConnectState.Connected
                                            && !list.get(i).getMacAddress().equals(device.getMacAddress())) {
                                        list.get(i).disconnect();
                                    }
                                }
                                Log.i(TAG, "name = " + device.getDeviceDisplayName() + "," + "deviceMacAddress = " + macAddress);
                                finish();
                            }
                        });
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView iv_device;
            TextView tv_deviceName;
            TextView tv_device_SN;
            TextView tv_conned;
            Button btn_conn;
            ProgressBar pb_device;
            TextView tv_conning;
        }
    }
    /**
     * Starts scanning, turns on list updates and installs the callback that rebuilds the list. It
     * runs on every onResume, and each call replaces any callback registered earlier.
     */
    private void startInitBLE() {
        BleDeviceManager.get(this).enableBleScan();
        BleDeviceManager.get(this).setIsStartUpdateDevices(true);
        BleDeviceManager.get(this).setUpdateDeviceListCallback(new BleDeviceManager.UpdateDeviceListCallback(){
            @Override
            public void onUpdateDeviceList(ArrayList<BleDevice> devices) {
                Log.i(TAG, "bp_device_choose_init==list.size()=" + devices.size());
                // An empty update shows the no-devices panel without clearing the list, since the
                // list view is hidden anyway.
                if (devices.size() > 0) {
                    //过滤掉disconnect的设备
                    list.clear();
                    for (BleDevice device : devices) {
                        final BleDevice.DeviceConnectState state = device.getDeviceState();
                        if (state != BleDevice.DeviceConnectState.Disconnect
                                && state != BleDevice.DeviceConnectState.ConnectFailed) {
                            list.add(device);
                        }
                    }
                    if (list.size() > 0) {
                        changeLayout(false);
                        // The adapter is notified only when rows will be visible; when the filter
                        // empties the list, the panel is shown and the hidden list view is not
                        // refreshed.
                        adapter.notifyDataSetChanged();
                    } else {
                        changeLayout(true);
                    }
                } else {
                    changeLayout(true);
                }
            }
        });
    }

    /**
     * True shows the no-devices panel and hides the list. The same value is saved in isNoDevices
     * so back navigation can choose its result code.
     */
    private void changeLayout(boolean isDeviceState) {
        isNoDevices = isDeviceState;
        if (isDeviceState) {
            listview.setVisibility(View.GONE);
            ll_noDevices.setVisibility(View.VISIBLE);
        } else {
            listview.setVisibility(View.VISIBLE);
            ll_noDevices.setVisibility(View.GONE);
        }
    }

    /**
     * Only the connect button and its callbacks change this; it controls both the on-screen back
     * button and the hardware back key.
     */
    private void setBackClickable(boolean isClickable) {
        mIsClickable = isClickable;
    }
}
