/*
 * Holds a version number and an app download URL, readable through getters only.
 */
package com.up72.ftfx.model;

public class VersionModel {
    private String versionNo;
    private String appUrl;

    public String getVersionNo() {
        return versionNo;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
