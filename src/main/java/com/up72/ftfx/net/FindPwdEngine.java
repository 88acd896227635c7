/*
 * Request engine that sends a mobile number, a verification code and a new password, and reports
 * the outcome as FIND_PWD_SUCCESS or FIND_PWD_FAILURE. No reply data is parsed.
 */
package com.up72.ftfx.net;

import com.up72.ftfx.event.DataEvent;
import com.up72.library.utils.security.MD5Util;

public class FindPwdEngine extends BaseEngine {

    public FindPwdEngine(String requestTag) {
        super(requestTag, "http://api.example:9292/jsp/app/interface/member/do/updatePassword.jsp");
    }

    public void setParams(String mobile, String verification, String pwd) {
        putParams("mobile", mobile);
        putParams("verification", verification);
        // The plain password is never stored; only the MD5Util.getMD5Str result goes under the
        // password key.
        putParams("password", MD5Util.getMD5Str(pwd));
    }

    @Override
    protected String buildEncrypHeader() {
        // The header value covers all three stored keys.
        return getEncrypValue("mobile", "verification", "password");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.FIND_PWD_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.FIND_PWD_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Returns null whatever the reply, so no parsed data accompanies this request's result.
        return null;
    }
}
