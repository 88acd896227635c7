/*
 * Plain bean holding a banner's target URL, image URL, title, time text and the int readCmt.
 * BannerAdapter reads only imgUrl, and ActivityModel and CaseModel extend this class.
 */
package com.up72.ftfx.model;

/**
 * 首页轮播图，也是活动和案例的共同字段
 */
public class BannerModel {
    private String gotoUrl;
    private String imgUrl;
    private String title;
    private String time;
    private int readCmt;

    public String getGotoUrl() {
        return gotoUrl;
    }

    public void setGotoUrl(String gotoUrl) {
        this.gotoUrl = gotoUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getReadCmt() {
        return readCmt;
    }

    public void setReadCmt(int readCmt) {
        this.readCmt = readCmt;
    }
}
