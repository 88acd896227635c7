/*
 * Requests version data with a fixed osType parameter, then maps the JSON reply straight onto
 * VersionModel with Gson. The outcome is reported as VERSION_SUCCESS or VERSION_FAILURE.
 */
package com.up72.ftfx.net;

import com.google.gson.Gson;
import com.up72.ftfx.event.DataEvent;
import com.up72.ftfx.model.VersionModel;
import com.up72.library.utils.StringUtil;

public class VersionEngine extends BaseEngine {

    public VersionEngine(String requestTag) {
        super(requestTag, "http://api.example:9292/jsp/app/interface/member/do/getVersion.jsp");
    }

    public void setParams() {
        // The only parameter is the constant osType value "0".
        putParams("osType", "0");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.VERSION_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.VERSION_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        if (!StringUtil.isEmpty(result)) {
            // Gson fills VersionModel fields by matching JSON names. Malformed JSON is not caught
            // here, so Gson's JsonSyntaxException leaves parseResult.
            return new Gson().fromJson(result, VersionModel.class);
        }
        // An empty reply gives null.
        return null;
    }
}
