/*
 * Pushes one-off text messages about a gateway to websocket clients on the RealTimeMsg topic. Each
 * call builds a RealTimeMsg holding the gateway type, alias, a level of "info" or "warn" and the
 * text. It wraps that payload in a WsTextFrame and hands it to WebWsManager.writeAndFlush. Nothing
 * is kept between calls, so the two write methods can be called in any order.
 */
package com.galnevel.fea.monitor.vertx.websocket.topic;

import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.vertx.websocket.WebWsManager;
import com.galnevel.fea.monitor.vertx.websocket.WsTextFrame;

public class RealTimeMsgAction {

    /**
     * Returns the single instance held by RealTimeMsgActionHolder.
     */
    public static RealTimeMsgAction getInstance() {
        return RealTimeMsgActionHolder.INSTANCE;
    }

    private RealTimeMsgAction() {
    }

    /**
     * These level strings are sent as-is inside the payload, so changing them changes what clients
     * receive.
     */
    private static final String NORMAL_LEVEL = "info";
    private static final String WARN_LEVEL = "warn";
    private static final WsTopic TOPIC = WsTopic.REAL_TIME_MSG;

    public void writeNormalMsg(GatewayTypeEnum gatewayType, String aliasName, String msg) {
        final WsTextFrame normalRealTimeMsgFrame = new WsTextFrame(TOPIC,
                new RealTimeMsg(gatewayType, aliasName, NORMAL_LEVEL, msg), true);
        WebWsManager.getInstance().writeAndFlush(normalRealTimeMsgFrame);
    }

    public void writeWarningMsg(GatewayTypeEnum gatewayType, String aliasName, String msg) {
        // Same frame as the normal message apart from the level.
        final WsTextFrame warningRealTimeMsgFrame = new WsTextFrame(TOPIC,
                new RealTimeMsg(gatewayType, aliasName, WARN_LEVEL, msg), true);
        WebWsManager.getInstance().writeAndFlush(warningRealTimeMsgFrame);
    }

    /**
     * Payload carried inside the frame; it has no getters, so its fields only reach clients
     * through whatever serializes the frame.
     */
    private static class RealTimeMsg {
        private GatewayTypeEnum gatewayType;
        private String aliasName;
        private String level;
        private String message;

        RealTimeMsg(GatewayTypeEnum gatewayType, String aliasName, String level, String message) {
            this.gatewayType = gatewayType;
            this.aliasName = aliasName;
            this.level = level;
            this.message = message;
        }
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, so the instance is
     * created lazily and only once, without explicit locking.
     */
    private static class RealTimeMsgActionHolder {
        private static final RealTimeMsgAction INSTANCE = new RealTimeMsgAction();
    }
}
