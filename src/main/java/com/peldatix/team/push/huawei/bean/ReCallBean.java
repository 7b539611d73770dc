package com.peldatix.team.push.huawei.bean;

/**
 * The backend's answer to an action; status "0" means done.
 */
public class ReCallBean {
    /**
     * Gson fills both fields from the JSON fields of the same names; there are no setters.
     */
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
