/*
 * Banner fields plus an address and a begin time; the begin time has a setter but no getter here.
 */
package com.up72.ftfx.model;

/**
 * 首页活动
 */
public class ActivityModel extends BannerModel {
    private String address;
    private String beginTime;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }
}
