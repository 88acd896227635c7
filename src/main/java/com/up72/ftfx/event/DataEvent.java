/*
 * Network result event. type names the request and its outcome in success and failure pairs, tag
 * is the request tag of the screen that sent the request, and data holds the parsed result or a
 * failure message.
 */
package com.up72.ftfx.event;

/**
 * 网络请求结果，tag区分发起请求的界面
 */
public class DataEvent {
    public enum Type {
        LOGIN_SUCCESS, LOGIN_FAILURE,
        REGISTER_SUCCESS, REGISTER_FAILURE,
        SEND_CODE_SUCCESS, SEND_CODE_FAILURE,
        SEND_PWD_CODE_SUCCESS, SEND_PWD_CODE_FAILURE,
        FIND_PWD_SUCCESS, FIND_PWD_FAILURE,
        HOME_SUCCESS, HOME_FAILURE,
        GET_MONEY_SUCCESS, GET_MONEY_FAILURE,
        VERSION_SUCCESS, VERSION_FAILURE,
        ADD_DEVICE_SUCCESS, ADD_DEVICE_FAILURE,
        UPIMAGE_SUCCESS, UPIMAGE_FAILURE
    }

    public Type type;
    public String tag;
    public Object data;

    public DataEvent(Type type, String tag, Object data) {
        this.type = type;
        this.tag = tag;
        this.data = data;
    }
}
