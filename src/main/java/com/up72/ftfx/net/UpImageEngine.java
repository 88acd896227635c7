/*
 * Request engine that sends a File under the headimg key together with a sales member id. It
 * returns the raw reply under UPIMAGE_SUCCESS or UPIMAGE_FAILURE.
 */
package com.up72.ftfx.net;

import com.up72.ftfx.event.DataEvent;
import com.up72.library.utils.StringUtil;

import java.io.File;

public class UpImageEngine extends BaseEngine {
    public UpImageEngine(String requestTag) {
        super(requestTag, "http://api.example:9292/jsp/app/interface/member/do/uploadIcon.jsp");
    }

    public void setParams(String salesMemberId, File file) {
        putParams("salesMemberId", salesMemberId);
        // The file goes in through the same putParams call as the text values.
        putParams("headimg", file);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.UPIMAGE_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.UPIMAGE_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Raw reply, or null when the reply is empty.
        return StringUtil.isEmpty(result) ? null : result;
    }

}
