/*
 * Lists the topic names that websocket frames are tagged with. Each constant carries its name
 * twice, once as the Gson @SerializedName and once in the topic field returned by getTopic. Both
 * copies must be edited together, or serialized frames and getTopic callers will disagree.
 */
package com.galnevel.fea.monitor.vertx.websocket.topic;

import com.google.gson.annotations.SerializedName;

public enum WsTopic {
    @SerializedName("Close")
    CLOSE("Close"),

    @SerializedName("RealTimeMsg")
    REAL_TIME_MSG("RealTimeMsg"),

    @SerializedName("MAllRuntimeState")
    M_ALL_RUNTIME_STATE("MAllRuntimeState"),
    @SerializedName("MStaticInfo")
    M_STATIC_INFO("MStaticInfo"),
    @SerializedName("MRuntimeData")
    M_RUNTIME_DATA("MRuntimeData"),

    @SerializedName("TAllRuntimeState")
    T_ALL_RUNTIME_STATE("TAllRuntimeState"),
    @SerializedName("TStaticInfo")
    T_STATIC_INFO("TStaticInfo"),
    @SerializedName("TPbuRuntimeData")
    T_PBU_RUNTIME_DATA("TPbuRuntimeData"),
    @SerializedName("TOmsSessionData")
    T_OMS_SESSION_DATA("TOmsSessionData"),

    // place holder
    ;

    private final String topic;

    WsTopic(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return this.topic;
    }
}
