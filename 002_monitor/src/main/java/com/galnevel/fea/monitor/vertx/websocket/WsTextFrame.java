/*
 * Builds the JSON text frame sent to websocket clients: a topic, a data payload, a success flag,
 * and a map of extra key-value pairs added by chained appendExtend calls.
 */
package com.galnevel.fea.monitor.vertx.websocket;

import com.galnevel.fea.monitor.vertx.websocket.topic.WsTopic;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WsTextFrame {
    private final boolean success;
    private final Object data;
    private WsTopic topic;
    private Map<String, Object> extend;

    public WsTextFrame(WsTopic topicCode, Object data, boolean success) {
        this.data = data;
        this.success = success;
        this.topic = topicCode;
        this.extend = new HashMap<>();
    }

    WsTopic getTopic() {
        return topic;
    }

    /**
     * Returns a read-only view of the map, so callers can add entries only through appendExtend.
     */
    public Map<String, Object> getExtend() {
        return Collections.unmodifiableMap(extend);
    }

    /**
     * Returns this frame so that calls can be chained; a repeated key replaces the earlier value.
     */
    public WsTextFrame appendExtend(String k, Object v) {
        this.extend.put(k, v);
        return this;
    }
}
