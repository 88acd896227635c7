/*
 * Request engine for adding a device: setParams stores type, device and salesMemberId as text, and
 * the hooks below map the reply to the ADD_DEVICE_SUCCESS or ADD_DEVICE_FAILURE event type.
 */
package com.up72.ftfx.net;

import com.up72.ftfx.event.DataEvent;
import com.up72.library.utils.StringUtil;

public class AddDeviceEngine extends BaseEngine {
    public AddDeviceEngine(String requestTag) {
        super(requestTag, "http://api.example:9292/jsp/app/interface/member/do/addPush.jsp");
    }

    public void setParams(String type, String device, String salesMemberId) {
        putParams("type", type);
        putParams("device", device);
        putParams("salesMemberId", salesMemberId);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.ADD_DEVICE_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.ADD_DEVICE_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // A non-empty reply is passed on as the raw string; an empty reply becomes null.
        return StringUtil.isEmpty(result) ? null : result;
    }
}
