/*
 * Wrapper matching result.data so the glucose list can be mapped; each level reads null when
 * absent.
 */
package com.zendelor.module.network.result.model;

import java.util.List;

/**
 * One element of the glucose list reply: {"result":{"data":[GlucoseData, ...]}}.
 */
public class GlucoseRespondModel {
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result {
        private List<GlucoseData> data;

        public List<GlucoseData> getData() {
            return data;
        }

        public void setData(List<GlucoseData> data) {
            this.data = data;
        }
    }
}
