/*
 * Wraps one registered ServerWebSocket with its remote address and a counter of pings sent without
 * a reply. WsRegister raises the counter on each ping tick and resets it on each pong.
 */
package com.galnevel.fea.monitor.vertx.websocket;

import io.vertx.core.http.ServerWebSocket;

import java.util.concurrent.atomic.AtomicInteger;

public class WsConn {
    private final String wsAddress;
    private AtomicInteger lossConnectCount;
    private final ServerWebSocket webSocket;

    WsConn(ServerWebSocket webSocket) {
        // The address is read once, when the connection is created, and toString returns it.
        this.wsAddress = webSocket.remoteAddress().toString();
        this.lossConnectCount = new AtomicInteger(0);
        this.webSocket = webSocket;
    }

    public String getWsAddress() {
        return wsAddress;
    }

    /**
     * Returns the value from before the increment; WsRegister compares that value with its limit.
     */
    int getAndIncrement() {
        return lossConnectCount.getAndIncrement();
    }

    void set(int newValue) {
        lossConnectCount.set(newValue);
    }

    ServerWebSocket getWebSocket() {
        return webSocket;
    }

    @Override
    public String toString() {
        return wsAddress;
    }
}
