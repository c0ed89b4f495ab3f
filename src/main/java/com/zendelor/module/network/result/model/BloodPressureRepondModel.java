/*
 * Mirrors the nested result.data shape so a JSON mapper can reach the reading list; getResult or
 * getData returns null when that level is missing.
 */
package com.zendelor.module.network.result.model;

import java.util.List;

/**
 * One element of the blood-pressure list reply: {"result":{"data":[BloodPressureData, ...]}}.
 */
public class BloodPressureRepondModel {
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result {
        private List<BloodPressureData> data;

        public List<BloodPressureData> getData() {
            return data;
        }

        public void setData(List<BloodPressureData> data) {
            this.data = data;
        }
    }
}
