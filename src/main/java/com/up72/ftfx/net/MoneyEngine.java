/*
 * Request engine that sends a sales member id and hands the reply back unchanged, under
 * GET_MONEY_SUCCESS or GET_MONEY_FAILURE.
 */
package com.up72.ftfx.net;

import com.up72.ftfx.event.DataEvent;

public class MoneyEngine extends BaseEngine {

    public MoneyEngine(String requestTag) {
        super(requestTag, "http://api.example:9292/jsp/app/interface/member/do/getBalance.jsp");
    }

    public void setParams(int salesMemberId) {
        // The int id is sent as its decimal text, so 42 becomes "42".
        putParams("salesMemberId", String.valueOf(salesMemberId));
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_MONEY_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_MONEY_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // The reply is returned as is, empty or not, with no null substitution.
        return result;
    }
}
