/*
 * Nested holders mirror the upload reply level by level. Callers read result.status.code to learn
 * whether the record was accepted and result.data for the server's id and time.
 */
package com.zendelor.module.network.result.model;

/**
 * Reply to a data upload:
 * {"result":{"encoding":..,"status":{"code":1,"msg":..},"data":{"id":..,"timeFlag":..}}}.
 * A status code of 1 means the record was accepted; data.id is the server's id for it.
 */
public class RespondModel {
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Nested classes are static, so each can be created without a RespondModel instance.
     */
    public static class Result {
        private String encoding;
        /**
         * Any level read through these getters may be null when the reply omits it.
         */
        private Status status;
        private Data data;

        public String getEncoding() {
            return encoding;
        }

        public void setEncoding(String encoding) {
            this.encoding = encoding;
        }

        public Status getStatus() {
            return status;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }
    }

    public static class Status {
        /**
         * int default 0, so a missing code never reads as success.
         */
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    public static class Data {
        /**
         * long here, while the local entity keeps serverId as a String, so storing it needs a
         * conversion.
         */
        private long id;
        private long timeFlag;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getTimeFlag() {
            return timeFlag;
        }

        public void setTimeFlag(long timeFlag) {
            this.timeFlag = timeFlag;
        }
    }
}
