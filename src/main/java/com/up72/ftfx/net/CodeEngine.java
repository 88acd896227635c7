/*
 * Request engine that sends one mobile number. The header value is built from that same parameter,
 * and the outcome is reported as SEND_CODE_SUCCESS or SEND_CODE_FAILURE.
 */
package com.up72.ftfx.net;

import com.up72.ftfx.event.DataEvent;
import com.up72.library.utils.StringUtil;

public class CodeEngine extends BaseEngine {

    public CodeEngine(String requestTag) {
        super(requestTag, "http://api.example:9292/jsp/app/interface/member/do/sendMessage.jsp");
    }

    public void setParams(String mobile) {
        putParams("mobile", mobile);
    }

    /**
     * Only the mobile key feeds the header value, which matches the single parameter setParams
     * stores.
     */
    @Override
    protected String buildEncrypHeader() {
        return getEncrypValue("mobile");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.SEND_CODE_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.SEND_CODE_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Raw reply string, or null when the reply is empty.
        return StringUtil.isEmpty(result) ? null : result;
    }
}
