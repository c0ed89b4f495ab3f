/*
 * Holds one glucose reading from a server list reply.
 */
package com.zendelor.module.network.result.model;

/**
 * A glucose reading as the server lists it. testtime is in seconds; subtype is the meal period
 * (1-8, as HealthDataConst.STATE_*).
 */
public class GlucoseData {
    /**
     * Primitive fields read 0 when never set; otherContent, the only reference field, reads null.
     */
    private long id;
    private long testtime;
    private String otherContent;
    /**
     * double, so fractional readings are kept as the server sends them.
     */
    private double value;
    private int subtype;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTesttime() {
        return testtime;
    }

    public void setTesttime(long testtime) {
        this.testtime = testtime;
    }

    public String getOtherContent() {
        return otherContent;
    }

    public void setOtherContent(String otherContent) {
        this.otherContent = otherContent;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }
}
