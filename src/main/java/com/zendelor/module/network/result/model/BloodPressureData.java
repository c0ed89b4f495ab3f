/*
 * Holds one blood-pressure reading from a server list reply; the class has only getters and
 * setters.
 */
package com.zendelor.module.network.result.model;

/**
 * A blood-pressure reading as the server lists it. checkTimeFlag and timeFlag are in seconds.
 */
public class BloodPressureData {
    /**
     * Fields are primitives, so a value never set reads 0 rather than null, unlike the boxed
     * fields of the local BloodPressure entity.
     */
    private long id;
    private int bloodPressureHigh;
    private int bloodPressureLow;
    private int heartRate;
    /**
     * Seconds, so compare with Java millisecond times only after multiplying by 1000.
     */
    private long checkTimeFlag;
    private long timeFlag;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getBloodPressureHigh() {
        return bloodPressureHigh;
    }

    public void setBloodPressureHigh(int bloodPressureHigh) {
        this.bloodPressureHigh = bloodPressureHigh;
    }

    public int getBloodPressureLow() {
        return bloodPressureLow;
    }

    public void setBloodPressureLow(int bloodPressureLow) {
        this.bloodPressureLow = bloodPressureLow;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public long getCheckTimeFlag() {
        return checkTimeFlag;
    }

    public void setCheckTimeFlag(long checkTimeFlag) {
        this.checkTimeFlag = checkTimeFlag;
    }

    public long getTimeFlag() {
        return timeFlag;
    }

    public void setTimeFlag(long timeFlag) {
        this.timeFlag = timeFlag;
    }
}
