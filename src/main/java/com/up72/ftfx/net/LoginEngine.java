/*
 * Signs a user in with mobile and password, and turns the JSON reply into a UserModel reported
 * under LOGIN_SUCCESS or LOGIN_FAILURE. setParams stores the mobile and the MD5Util.getMD5Str form
 * of the password, and buildEncrypHeader reads back those two keys. parseResult fills each model
 * field from the top-level reply object and substitutes "" or 0 for missing or null values.
 */
package com.up72.ftfx.net;

import com.up72.ftfx.event.DataEvent;
import com.up72.ftfx.model.UserModel;
import com.up72.library.utils.StringUtil;
import com.up72.library.utils.security.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEngine extends BaseEngine {
    public LoginEngine(String requestTag) {
        super(requestTag, "http://api.example:9292/jsp/app/interface/member/do/loginUser.jsp");
    }

    public void setParams(String name, String pwd) {
        // The name argument is sent under the mobile key.
        putParams("mobile", name);
        putParams("password", MD5Util.getMD5Str(pwd));
    }

    @Override
    protected String buildEncrypHeader() {
        return getEncrypValue("mobile", "password");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.LOGIN_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.LOGIN_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                UserModel userModel = new UserModel();
                userModel.setAddress(jsonObject.isNull("address") ? "" : jsonObject.optString("address"));
                userModel.setBirthday(jsonObject.isNull("birthday") ? "" : jsonObject.optString("birthday"));
                // gender, id and sumMoney are read as ints. Missing, null or non-numeric values
                // become 0, so an id of 0 looks the same as an absent id.
                userModel.setGender(jsonObject.isNull("gender") ? 0 : jsonObject.optInt("gender"));
                userModel.setId(jsonObject.isNull("id") ? 0 : jsonObject.optInt("id"));
                userModel.setName(jsonObject.isNull("name") ? "" : jsonObject.optString("name"));
                userModel.setSumMoney(jsonObject.isNull("sumMoney") ? 0 : jsonObject.optInt("sumMoney"));
                userModel.setPhone(jsonObject.isNull("phone") ? "" : jsonObject.optString("phone"));
                userModel.setHeadImg(jsonObject.isNull("headImg") ? "" : jsonObject.optString("headImg"));
                // Any parseable JSON object yields a model; {} gives one where every field holds
                // its default.
                return userModel;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Bad JSON and an empty reply both end here with null.
        return null;
    }
}
