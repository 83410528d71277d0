/*
 * Names the three health states a gateway can be reported in; each @SerializedName value is the
 * string Gson writes for that constant.
 */
package com.galnevel.fea.monitor.vertx.websocket.topic;

import com.google.gson.annotations.SerializedName;

public enum GatewayNormalFlag {
    @SerializedName("exception")
    EXCEPTION("exception"),
    @SerializedName("unMonitor")
    UN_MONITOR("unMonitor"),
    @SerializedName("normal")
    NORMAL("normal"),
    // place holder
    ;
    private String flag;

    GatewayNormalFlag(String flag) {
        this.flag = flag;
    }
}
