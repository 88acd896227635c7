/*
 * Request engine that sends one mobile number. It matches CodeEngine in parameters, header and
 * parsing, and differs only in its endpoint and in the SEND_PWD_CODE_SUCCESS and
 * SEND_PWD_CODE_FAILURE event types.
 */
package com.up72.ftfx.net;

import com.up72.ftfx.event.DataEvent;
import com.up72.library.utils.StringUtil;

public class SendCodeEngine extends BaseEngine {

    public SendCodeEngine(String requestTag) {
        super(requestTag, "http://api.example:9292/jsp/app/interface/member/do/sendMessageFindPwd.jsp");
    }

    public void setParams(String mobile) {
        putParams("mobile", mobile);
    }

    @Override
    protected String buildEncrypHeader() {
        // The header value comes from the mobile parameter alone.
        return getEncrypValue("mobile");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.SEND_PWD_CODE_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.SEND_PWD_CODE_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Raw reply, or null when the reply is empty.
        return StringUtil.isEmpty(result) ? null : result;
    }

}
