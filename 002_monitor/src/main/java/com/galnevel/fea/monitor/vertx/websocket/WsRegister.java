/*
 * Accepts incoming websockets and manages each one's lifetime. handler refuses duplicate ids and
 * connections over the limit, registers the socket with WebWsManager, and then attaches a frame
 * logger, a periodic ping timer, a pong handler that resets the missed-ping counter, and a close
 * handler that stops the timer and unregisters the socket.
 */
package com.galnevel.fea.monitor.vertx.websocket;

import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.vertx.websocket.topic.WsTopic;

import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.ServerWebSocket;
import io.vertx.core.http.WebSocketFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WsRegister {
    private final static Logger LOGGER = LogManager.getLogger(WsRegister.class);
    /**
     * The ping period in milliseconds, as Vert.x setPeriodic expects, so one tick is 10 seconds.
     */
    private final static int PING_TIME_OUT = 10000;
    private final static int LOSS_COUNT_MAX = 5;

    public static WsRegister getInstance() {
        return WebSocketRegisterHolder.INSTANCE;
    }

    private static class WebSocketRegisterHolder {
        private final static WsRegister INSTANCE = new WsRegister();
    }

    private WsRegister() {
    }

    /**
     * 处理websocket请求.
     *
     * @param vertx
     *         实例化的vertx.
     * @param websocket
     *         请求webSocket.
     */
    public void handler(Vertx vertx, ServerWebSocket websocket) {
        // The socket's textHandlerID is the key under which the connection is stored in
        // WebWsManager.
        final String id = websocket.textHandlerID();
        if (WebWsManager.getInstance().checkWebSocket(id)) {
            LOGGER.warn("found duplicate idKey {}", id);
            websocket.close();
            return;
        }
        // 注册新的websocket
        if (!WebWsManager.getInstance().registerWebsocket(id, websocket)) {
            closeWithReason(websocket, "超过最大连接数");
            return;
        }
        // 客户端发来的帧只记录日志
        websocket.frameHandler(frame -> handleFrame(websocket, frame));
        // 启动定时任务，检测客户端连接
        final long periodicId = vertx.setPeriodic(PING_TIME_OUT, timerId -> {
            final WsConn wsConn = WebWsManager.getInstance().getWebSocket(id);
            if (null == wsConn || wsConn.getAndIncrement() >= LOSS_COUNT_MAX) {
                closeWithReason(websocket, "PingPong超时.");
                vertx.cancelTimer(timerId);
                WebWsManager.getInstance().unregisterWebsocket(id, websocket);
                return;
            }
            websocket.writePing(Buffer.factory.buffer("ping frame".getBytes()));
        });
        // 处理新连接websocket上接收的pong消息
        websocket.pongHandler(pong -> {
            LOGGER.debug("receive pong frame. {}", websocket.remoteAddress());
            final WsConn wsConn = WebWsManager.getInstance().getWebSocket(id);
            if (null != wsConn) {
                wsConn.set(0);
            }
        });
        // 关闭websocket
        websocket.closeHandler(v -> {
            LOGGER.debug("close websocket. {}", websocket.remoteAddress());
            vertx.cancelTimer(periodicId);
            WebWsManager.getInstance().unregisterWebsocket(id, websocket);
        });
        // 异常处理
        websocket.exceptionHandler(e -> LOGGER.error("{} unknown exception {}", websocket.remoteAddress(), e));
    }

    /**
     * Incoming frames are only logged: the close reason for a close frame, a debug line for every
     * other frame.
     */
    private void handleFrame(ServerWebSocket socket, WebSocketFrame msg) {
        if (msg.isClose()) {
            String reason = msg.closeReason();
            LOGGER.debug("close frame, reason {}.{}.", reason, socket.remoteAddress());
        } else {
            LOGGER.debug("refuse receive frame. {}", socket.remoteAddress());
        }
    }

    /**
     * 主动发起关闭ws连接
     *
     * @param webSocket
     *         当前ws连接.
     * @param reason
     *         关闭原因.
     */
    private void closeWithReason(ServerWebSocket webSocket, String reason) {
        // A CLOSE-topic frame carrying the reason is written before the socket is closed, so the
        // client can read why it was dropped.
        webSocket.writeFinalTextFrame(CommonUtil.toJson(new WsTextFrame(WsTopic.CLOSE, reason, true)));
        LOGGER.warn("close webSocket. {}. {}", reason, webSocket.remoteAddress());
        webSocket.close();
    }
}
