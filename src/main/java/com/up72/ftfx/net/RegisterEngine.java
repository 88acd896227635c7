/*
 * Request engine that registers a user from a mobile number, a referrer mobile, a verification
 * code, a password and a real name. It reports REGISTER_SUCCESS or REGISTER_FAILURE with the raw
 * reply string.
 */
package com.up72.ftfx.net;

import com.up72.ftfx.event.DataEvent;
import com.up72.library.utils.StringUtil;
import com.up72.library.utils.security.MD5Util;

public class RegisterEngine extends BaseEngine {

    public RegisterEngine(String requestTag) {
        super(requestTag, "http://api.example:9292/jsp/app/interface/member/do/registerUser.jsp");
    }

    @Override
    protected void sendRequest(Method method) {
        super.sendRequest(Method.POST);
    }

    public void setParams(String mobile, String referrerMobile, String verification, String password, String realName) {
        putParams("mobile", mobile);
        putParams("referrerMobile", referrerMobile);
        putParams("verification", verification);
        // Only the MD5Util.getMD5Str form of the password is stored.
        putParams("password", MD5Util.getMD5Str(password));
        putParams("realName", realName);
    }

    @Override
    protected String buildEncrypHeader() {
        // The header covers four keys in an order that starts with referrerMobile, unlike the
        // order in setParams, and it leaves realName out.
        return getEncrypValue("referrerMobile", "mobile", "verification", "password");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.REGISTER_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.REGISTER_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Raw reply string, or null when the reply is empty.
        return StringUtil.isEmpty(result) ? null : result;
    }
}
