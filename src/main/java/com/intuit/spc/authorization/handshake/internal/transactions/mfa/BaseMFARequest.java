package com.intuit.spc.authorization.handshake.internal.transactions.mfa;

import com.google.gson.Gson;

/**
 * Body of a multi-factor request: the user and the channel a code goes out on (each left out of
 * the JSON when null), beside the fields of the request that extends it.
 */
public abstract class BaseMFARequest {

    private String userId;

    private String channelType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public byte[] toData() {
        return new Gson().toJson(this).getBytes();
    }
}
