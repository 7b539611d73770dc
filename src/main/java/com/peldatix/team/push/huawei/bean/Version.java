package com.peldatix.team.push.huawei.bean;

/**
 * The update server's answer: the newest version and its APK's URL.
 */
public class Version {
    /**
     * Gson fills both fields from the JSON fields of the same names; either is null when the field
     * is absent.
     */
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
