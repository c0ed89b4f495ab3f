/*
 * Lists nearby blood glucose BLE devices and lets the user connect to one. startInitBLE sets the
 * search type, enables scanning and registers a callback whose updates rebuild the shared list and
 * switch between the list and the empty-state layout. A row's connect button starts
 * BleDevice.connect; once services arrive, the MAC address is stored in
 * BloodGlucose_DeviceDetectionActivity.deviceMacAddress, other connected devices in the list are
 * disconnected and the screen finishes. While an attempt is running, two flags block further row
 * taps and the back button and key.
 */
package com.zalvilix.bloodglucose.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.evnemex.comm.mylibrary.ENDeviceConst;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 血糖,device 选择
 *
 *
 */
public class BloodGlucose_DeviceChooseActivity  extends BaseActivity implements View.OnClickListener {
    private  String TAG = "blood_deviceCHoose";
    private Button btn_back;
    private ListView listview;
    private MyAdapter adapter;
    /**
     * Filtered copy of the last non-empty device update; the adapter reads it directly, and each
     * rebuild is followed by notifyDataSetChanged.
     */
    private ArrayList<BleDevice> list = new ArrayList<BleDevice>();
    /**
     * Allows one connect attempt at a time: cleared on a row tap and set again 500 ms after a
     * disconnect or connection error.
     */
    private boolean isAdapterBtnClickable = true;
    private LinearLayout ll_noDevices;
    /**
     * True when the last device update was empty; back then sets result 103 before finishing.
     */
    private boolean isNoDevices = false;
    /**
     * False while a connection attempt is running, which turns the back button and back key into a
     * "connecting" toast.
     */
    private boolean mIsClickable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloodglucose_device_choose);
        btn_back = (Button) findViewById(R.id.btn_back);
        listview = (ListView) findViewById(R.id.listview);
        ll_noDevices = (LinearLayout) findViewById(R.id.ll_noDevices);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        Log.i(TAG,"blood_device_choose_init");
        btn_back.setOnClickListener(this);
        // Scanning starts only after the views and adapter exist, so the first update can already
        // be drawn.
        startInitBLE();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is kept on only while the activity is in the foreground; onPause clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause(){
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                if(mIsClickable){
                    // Result 103 is set only in the empty state; otherwise no result is set and
                    // the caller gets the default RESULT_CANCELED.
                    if(isNoDevices){
                        this.setResult(103);
                        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    }else{
                        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    }
                }else{
                    Toast.makeText(this, getResources().getString(R.string.connecting), Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mIsClickable){
                if(isNoDevices){
                    this.setResult(103);
                    finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                }else{
                    finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                }
                // While connecting, the key is not passed to super and false is returned.
                flag = super.onKeyDown(keyCode, event);
            }else{
                Toast.makeText(this, getResources().getString(R.string.connecting), Toast.LENGTH_SHORT).show();
            }
        }else{
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }


    class MyAdapter extends BaseAdapter{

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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Rows are recycled; the ViewHolder kept as the view's tag saves repeated findViewById
            // calls on reused rows.
            if(convertView == null){
                convertView = LayoutInflater.from(BloodGlucose_DeviceChooseActivity.this).inflate(R.layout.adapter_bloodglucose_device_choose, null);
                holder = new ViewHolder();
                holder.iv_device = (ImageView) convertView.findViewById(R.id.iv_device);
                holder.tv_deviceName = (TextView) convertView.findViewById(R.id.tv_deviceName);
                holder.tv_device_SN = (TextView) convertView.findViewById(R.id.tv_device_SN);
                holder.tv_conned = (TextView)convertView.findViewById(R.id.tv_conned);
                holder.btn_conn = (Button) convertView.findViewById(R.id.btn_conn);
                holder.pb_device = (ProgressBar) convertView.findViewById(R.id.pb_device);
                holder.tv_conning = (TextView) convertView.findViewById(R.id.tv_conning);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            final BleDevice item = list.get(position);

            // The icon is picked by name prefix: "BLE-" or "ENUO" gives one image, "Glucose"
            // another; any other name keeps the image the recycled row already shows.
            if(item.getDeviceName().startsWith("BLE-")||item.getDeviceName().startsWith("ENUO")){
                holder.iv_device.setImageResource(R.drawable.device_yiyou);
            }else if(item.getDeviceName().startsWith("Glucose")){
                holder.iv_device.setImageResource(R.drawable.device_haoqingsong);
            }

            holder.tv_deviceName.setText(item.getDeviceDisplayName());
            holder.tv_device_SN.setText(item.getMacAddress());
            BleDevice.DeviceConnectState state = item.getDeviceState();
            // Disconnect can still reach this point for a device that was listed before its state
            // changed; states not matched here leave the row's visibilities as they were.
            if(state == BleDevice.DeviceConnectState.Discovered || state == BleDevice.DeviceConnectState.Disconnect){
                holder.tv_conned.setVisibility(View.GONE);
                holder.btn_conn.setVisibility(View.VISIBLE);
                holder.pb_device.setVisibility(View.GONE);
                holder.tv_conning.setVisibility(View.GONE);
            }else if(state == BleDevice.DeviceConnectState.Connected){
                holder.tv_conned.setVisibility(View.VISIBLE);
                holder.btn_conn.setVisibility(View.GONE);
                holder.pb_device.setVisibility(View.GONE);
                holder.tv_conning.setVisibility(View.GONE);
            }else if(state == BleDevice.DeviceConnectState.Connecting){
                holder.tv_conned.setVisibility(View.GONE);
                holder.btn_conn.setVisibility(View.GONE);
                holder.pb_device.setVisibility(View.VISIBLE);
                holder.tv_conning.setVisibility(View.VISIBLE);
            }
            Log.i(TAG,"position = "+position+", name = "+item.getDeviceDisplayName()+", state = "+state);


            // A new listener is set on each getView call so it captures this position's item and
            // holder.
            holder.btn_conn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAdapterBtnClickable){
                        // Both flags are cleared before connecting, so more row taps and the back
                        // key are ignored until onDisconnect or onConnectError.
                        isAdapterBtnClickable = false;
                        setBackClickable(false);
                        holder.tv_conned.setVisibility(View.GONE);
                        holder.btn_conn.setVisibility(View.GONE);
                        holder.pb_device.setVisibility(View.VISIBLE);
                        holder.tv_conning.setVisibility(View.VISIBLE);
                        // Manager list updates are turned off for the attempt and turned back on
                        // in the disconnect and error paths; onGetServices leaves them off and
                        // finishes.
                        BleDeviceManager.get(BloodGlucose_DeviceChooseActivity.this).setIsStartUpdateDevices(false);
                        item.connect(new BleDevice.BleDeviceCallback() {
                            @Override
                            public void onConnect(BleDevice device) {

                            }

                            @Override
                            public void onDisconnect(BleDevice device) {
                                Log.d(TAG,"item device onDisconnect");
                                setBackClickable(true);
                                // The row flag is restored 500 ms later, not at once; the timer
                                // cancels itself after its single run and sets the flag on the UI
                                // thread.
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
                                },500);
                                BleDeviceManager.get(BloodGlucose_DeviceChooseActivity.this).setIsStartUpdateDevices(true);
                                // Redraws rows from the current device states, so this row shows
                                // the connect button again once its state is Disconnect.
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onConnectError(BleDevice device, String msg) {
                                setBackClickable(true);
                                Toast.makeText(BloodGlucose_DeviceChooseActivity.this, msg, Toast.LENGTH_SHORT).show();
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
                                },500);
                                BleDeviceManager.get(BloodGlucose_DeviceChooseActivity.this).setIsStartUpdateDevices(true);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onGetServices(BleDevice device) {
                                // The callback is detached before finishing, so later events from
                                // this device no longer reach this activity.
                                item.setDeviceCallback(null);
                                String deviceSN = device.getMacAddress();
                                if(!TextUtils.isEmpty(deviceSN)){
                                    // An empty MAC address leaves any previously stored
                                    // deviceMacAddress untouched.
                                    BloodGlucose_DeviceDetectionActivity.deviceMacAddress =deviceSN;
                                }

                                // Leaves one connected device from this list: every other entry in
                                // Connected state, compared by MAC address, is disconnected.
                                for(int i=0;i<list.size();i++) {
                                    if (list.get(i).getDeviceState() == BleDevice.DeviceConnectState.Connected && !list.get(i).getMacAddress().equals(item.getMacAddress())) {
                                        list.get(i).disconnect();
                                    }
                                }

                                Log.i(TAG, "name = " + device.getDeviceDisplayName() + ",deviceMacAddress = " + deviceSN);
                                // No result is set on this path, so the caller sees
                                // RESULT_CANCELED.
                                finish();
                            }
                        });
                    }

                }
            });
            return convertView;
        }
        class ViewHolder{
            ImageView iv_device;
            TextView tv_deviceName;
            TextView tv_device_SN;
            TextView tv_conning;
            TextView tv_conned;
            Button btn_conn;
            ProgressBar pb_device;
        }
    }

    private void startInitBLE() {
        // Order: search type first, then scanning, then the update callback is registered last.
        BleDeviceManager.get(this).setSearchedDeviceType(ENDeviceConst.SEARCH_TYPE_BLOOD_GLUCOSE);
        BleDeviceManager.get(this).enableBleScan();
        BleDeviceManager.get(this).setUpdateDeviceListCallback(new BleDeviceManager.UpdateDeviceListCallback() {
            @Override
            public void onUpdateDeviceList(ArrayList<BleDevice> newlist) {
                Log.i(TAG,"blood_device_choose_init=="+"list.size()="+newlist.size());
                // An empty update keeps the old list contents but hides them behind the
                // empty-state layout; a non-empty update shows the list even when filtering leaves
                // no rows.
                if(newlist.size() > 0){
                    changeLayout(false);
                    list.clear();
                    for (BleDevice device: newlist){
                        BleDevice.DeviceConnectState state = device.getDeviceState();
                        // Devices in Disconnect or ConnectFailed state are dropped; for example,
                        // an update of three devices with one ConnectFailed gives two rows.
                        if(state == BleDevice.DeviceConnectState.Disconnect || state == BleDevice.DeviceConnectState.ConnectFailed){

                        }else{
                            list.add(device);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    changeLayout(true);
                }

            }
        });
    }

    private void changeLayout(boolean isNoDevices) {
        // Stored so the back handling can decide whether to set result 103.
        this.isNoDevices = isNoDevices;
        if(isNoDevices){
            listview.setVisibility(View.GONE);
            ll_noDevices.setVisibility(View.VISIBLE);
        }else{
            listview.setVisibility(View.VISIBLE);
            ll_noDevices.setVisibility(View.GONE);
        }
    }

    private void setBackClickable(boolean isClickable){
        // Read by both back paths; false makes them show a toast instead of finishing.
        this.mIsClickable = isClickable;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d(TAG,"blood_device_choose_onDestory");
    }
}
