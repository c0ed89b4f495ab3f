/*
 * Lists the protocol states of the audio-jack meter as plain enum constants; the shown code
 * defines no values, transitions or methods for them.
 */
package com.zalvilix.blood.transf;

/**
 * Protocol state of the audio-jack meter, kept in BloodGlucoseInterface.state.
 */
public enum DeviceState {
    STATE_NONE,
    STATE_READY,
    STATE_GET_DEV_STATUS,
    STATE_REGULATE_MODE_GET_SN,
    STATE_SET_DETECT_MODE,
    STATE_REQUEST_STRIP_INSERT,
    STATE_STRIP_INSERT,
    STATE_NO_STRIP,
    STATE_REQUEST_DRIP_BLOOD,
    STATE_STRIP_NO_BLOOD,
    STATE_WAIT_DATA_CURRENT,
    STATE_DATA_CURRENT,
    STATE_DATA_TEMP,
    STATE_TEST_COMPLETE,
    STATE_TEST_STRIP_OVERTIME,
    STATE_PULL_TEST_STRIP
}
