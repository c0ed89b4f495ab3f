// Stand-in for com.evnemex.comm.mylibrary.ENDeviceConst of the project's BLE device library (not
// present): the device kinds a scan can be limited to with BleDeviceManager.setSearchedDeviceType.
package com.evnemex.comm.mylibrary;

public class ENDeviceConst {

    /**
     * 血糖仪（广播名以 BLE- / ENUO / Glucose 开头）
     */
    public static final int SEARCH_TYPE_BLOOD_GLUCOSE = 1;

    /**
     * 血压计（广播名以 RBP / ClinkBlood 开头）
     */
    public static final int SEARCH_TYPE_BLOOD_PRESSURE = 2;
}
