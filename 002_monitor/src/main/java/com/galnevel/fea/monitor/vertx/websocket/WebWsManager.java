/*
 * Keeps the set of connected websocket clients, keyed by id, and broadcasts text frames to all of
 * them. WsRegister adds and removes connections through the package-private methods, while
 * writeAndFlush and isEmpty are public.
 */
package com.galnevel.fea.monitor.vertx.websocket;

import com.galnevel.fea.monitor.utils.CommonUtil;

import io.vertx.core.http.ServerWebSocket;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebWsManager {
    private final static Logger LOGGER = LogManager.getLogger(WebWsManager.class);
    /**
     * Registration is refused once the map already holds this many entries, so at most 8
     * connections are kept.
     */
    private static final int WS_MAX_NUM = 8;
    /**
     * A concurrent map, so the broadcast loop can run while connections register or unregister on
     * other threads.
     */
    private final Map<String, WsConn> wsConnMap = new ConcurrentHashMap<>();

    public static WebWsManager getInstance() {
        return WebSocketManagerHolder.INSTANCE;
    }

    private static class WebSocketManagerHolder {
        private final static WebWsManager INSTANCE = new WebWsManager();
    }

    private WebWsManager() {
    }

    /**
     * 发送消息给client
     */
    public void writeAndFlush(WsTextFrame wsFrame) {
        // The frame is serialized to JSON inside the loop, once per connection. An
        // IllegalStateException is logged at info level and any other exception at warn level;
        // either way the loop goes on to the remaining connections.
        final Set<Map.Entry<String, WsConn>> wsConnEntrySet = wsConnMap.entrySet();
        for (Map.Entry<String, WsConn> entry : wsConnEntrySet) {
            ServerWebSocket webSocket = entry.getValue().getWebSocket();
            try {
                webSocket.writeFinalTextFrame(CommonUtil.toJson(wsFrame));
            } catch (IllegalStateException cause) {
                LOGGER.info("{} {}", webSocket.remoteAddress(), cause.getMessage());
            } catch (Exception cause) {
                LOGGER.warn("socket id {} {}.", entry.getKey(), webSocket.remoteAddress(), cause);
            }
        }
    }

    /**
     * 注册websocket.
     *
     * @param idKey
     *         消息id.
     */
    synchronized boolean registerWebsocket(String idKey, ServerWebSocket websocket) {
        // Synchronized, so the size check and the put run as one step for racing registrations.
        if (wsConnMap.size() >= WS_MAX_NUM) {
            LOGGER.warn("websocket connect exceed max num {}. {}", WS_MAX_NUM, websocket.remoteAddress());
            return false;
        }
        wsConnMap.put(idKey, new WsConn(websocket));
        LOGGER.info("register websocket address {}. size {}", websocket.remoteAddress(), wsConnMap.size());
        return true;
    }

    /**
     * 取消注册websocket.
     *
     * @param idKey
     *         消息id.
     */
    void unregisterWebsocket(String idKey, ServerWebSocket websocket) {
        // Removing an id that is not present leaves the map unchanged, so a second unregister for
        // the same connection does no harm.
        wsConnMap.remove(idKey);
        LOGGER.info("unregister websocket address {}. size {}", websocket.remoteAddress(), wsConnMap.size());
    }

    /**
     * 检查是否有重复
     *
     * @param idKey
     *         消息id.
     */
    boolean checkWebSocket(String idKey) {
        // Lets WsRegister refuse an id that is already registered before it tries to register it.
        return wsConnMap.containsKey(idKey);
    }

    public boolean isEmpty() {
        return wsConnMap.isEmpty();
    }

    WsConn getWebSocket(String idKey) {
        return wsConnMap.get(idKey);
    }
}
