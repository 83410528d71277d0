/*
 * Base client for monitoring one gateway node. start opens a Vert.x WebSocket to the node's ip and
 * port on a path chosen by the subclass, and sends a protobuf login as soon as the socket opens.
 * Incoming frames pass through handlerFrame to the subclass's binary-frame handler. A login reply
 * triggers sentMetricSub with the metric list fixed at construction, and the gateway's
 * subscription reply is checked against that same list. The state field is shared with subclasses:
 * start sets CONNECTING, subclasses set CONNECTED on binary frames, and a socket close, a connect
 * failure or stop sets STOPPED.
 */
package com.galnevel.fea.monitor.core.ctrl;

import com.galnevel.fea.monitor.config.properties.GatewayMonitorProperties;
import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.protobuf.Login;
import com.galnevel.fea.monitor.protobuf.PbMessage;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.vertx.vo.GatewayNodeVo;
import com.galnevel.fea.monitor.vertx.websocket.topic.RealTimeMsgAction;

import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpClient;
import io.vertx.core.http.WebSocket;
import io.vertx.core.http.WebSocketFrame;
import io.vertx.core.http.impl.FrameType;
import io.vertx.core.http.impl.ws.WebSocketFrameImpl;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @Description 网关监控客户端，通过webSocket连接网关，接收并请求网关端信息
 */
public abstract class AbstractGwController implements IController {

    private static final Logger LOGGER = LogManager.getLogger(AbstractGwController.class);

    /**
     * Read once when the class loads and sent in every login message; in this class the ping/pong
     * interval is only passed to the gateway and is not used to schedule anything locally.
     */
    private static final String MONITOR_ID = GatewayMonitorProperties.getMonitorIdentity();
    private static final String PRTCL_VERSION = GatewayMonitorProperties.getMonitorProtclVersion();
    private static final int PING_PONG_INT = GatewayMonitorProperties.getPingPongInt();

    /**
     * 网关类型
     */
    GatewayTypeEnum gatewayType;
    /**
     * 网关别名
     */
    String aliasName;
    /**
     * 当前状态
     */
    ControllerState state;

    /**
     * All four are set once in the constructor; wsPath and targetIdentity come from the subclass,
     * and gatewayNodeVo supplies the ip and port for each start.
     */
    private final String wsPath;
    private final String targetIdentity;
    private final GatewayNodeVo gatewayNodeVo;
    private final List<Login.MetricP> subMetricPList;

    /**
     * httpClient
     */
    private volatile HttpClient httpClient;

    /**
     * 构造方法
     * @param wsPath
     * @param gatewayNodeVo
     * @param metricPList
     */
    AbstractGwController(String wsPath, String targetIdentity, GatewayNodeVo gatewayNodeVo, List<Login.MetricP> metricPList) {
        // Type and alias are copied out of the node for the getters and for every log and
        // real-time message; state starts STOPPED so a new controller passes
        // ControllerState.canStart.
        gatewayType = gatewayNodeVo.getGatewayType();
        aliasName = gatewayNodeVo.getAliasName();
        state = ControllerState.STOPPED;
        this.wsPath = wsPath;
        this.targetIdentity = targetIdentity;
        this.gatewayNodeVo = gatewayNodeVo;
        // Kept as a read-only view, because it is both the list sent in the subscription and the
        // list the gateway's reply is checked against.
        this.subMetricPList = Collections.unmodifiableList(metricPList);
    }

    /**
     * 处理webSocket 二进制帧的方法，由各子类具体实现
     * @param socket
     * @param msg
     */
    abstract void handlerFinalBinaryFrame(WebSocket socket, WebSocketFrame msg);

    /**
     * 各子类实现的订阅指标方法
     * @param socket
     * @param metricPList
     */
    abstract void sentMetricSub(WebSocket socket, List<Login.MetricP> metricPList);

    @Override
    public GatewayTypeEnum getGatewayType() {
        return gatewayType;
    }

    @Override
    public String getAliasName() {
        return aliasName;
    }

    @Override
    public ControllerState getState() {
        return state;
    }

    @Override
    public GatewayNodeVo getGatewayNodeVo() {
        return gatewayNodeVo;
    }

    @Override
    public void start(Vertx vertx) {
        // 创建httpClient, 先关闭上次连接留下的httpClient
        if (null != httpClient) {
            // Closing the client left by an earlier start releases its connection before a new
            // client is made, so a restart does not keep the old socket open alongside the new
            // one.
            httpClient.close();
        }
        httpClient = vertx.createHttpClient();
        // 发起webSocket请求
        httpClient.websocket(gatewayNodeVo.getPort(), gatewayNodeVo.getIp(), wsPath,
                socket -> {
                    // webSocket 帧处理器
                    socket.frameHandler(frame -> handlerFrame(socket, frame));
                    // webSocket 异常处理器
                    socket.exceptionHandler(throwable -> LOGGER.warn("{} {} {}, {}", gatewayType, aliasName, socket.remoteAddress(), throwable));
                    // webSocket 关闭处理器
                    socket.closeHandler(closeResult -> {
                        // Whether the gateway or this side closed the socket, the controller
                        // returns to STOPPED and real-time listeners get a normal message.
                        state = ControllerState.STOPPED;
                        String infoMsg = "close webSocket";
                        LOGGER.info("{} {} {}. {}", gatewayType, aliasName, infoMsg, socket.remoteAddress());
                        RealTimeMsgAction.getInstance().writeNormalMsg(gatewayType, aliasName, infoMsg);
                    });
                    // webSocket pingPong 处理器
                    socket.pongHandler(pongBuffer -> LOGGER.debug("{} {} receive pong frame. {}", gatewayType, aliasName, socket.remoteAddress()));
                    // 登录
                    sentLogin(socket, targetIdentity);
                },
                throwable -> {
                    // Connect failure is logged with the throwable, surfaced as a warning, and
                    // state goes back to STOPPED so the controller can be started again.
                    String warningMsg = "connect " + gatewayNodeVo.getIp() + ":" + gatewayNodeVo.getPort() + " fail.";
                    LOGGER.warn("{} {} {}.", gatewayType, aliasName, warningMsg, throwable);
                    state = ControllerState.STOPPED;
                    RealTimeMsgAction.getInstance().writeWarningMsg(gatewayType, aliasName, warningMsg);
                });

        // Set right after the connect is requested; the callbacks above later move the state to
        // STOPPED, and the subclasses move it to CONNECTED when a binary frame arrives.
        state = ControllerState.CONNECTING;
    }

    @Override
    public void stop() {
        // Precondition: start must have run first, since httpClient is only created there. State
        // is set directly here rather than left to the close handler.
        httpClient.close();
        state = ControllerState.STOPPED;
    }

    @Override
    public void handlerFrame(WebSocket socket, WebSocketFrame msg) {

        // Close frames are only logged; the state change is done by the socket's close handler.
        if (msg.isClose()) {
            LOGGER.debug("{} {} receive close frame. {}", gatewayType, aliasName, socket.remoteAddress());
            return;
        }

        // Ping frames are recognised by casting to the Vert.x frame implementation and checking
        // its frame type; they are logged and not passed on.
        if (msg instanceof WebSocketFrameImpl && ((WebSocketFrameImpl)msg).type() == FrameType.PING) {
            LOGGER.debug("receive ping frame. {}", socket.remoteAddress());
            return;
        }

        // Only complete binary frames reach the subclass. Text frames, continuation frames and the
        // first part of a fragmented message are logged and dropped, so every gateway message has
        // to fit in one frame.
        if (msg.isFinal() && msg.isBinary()) {
            // 二进制消息处理
            handlerFinalBinaryFrame(socket, msg);
        } else {
            LOGGER.warn("{} {} receive invalid frame, ignore it. {}", gatewayType, aliasName, socket.remoteAddress());
        }
    }

    /**
     * 处理loginType消息类型
     * @param socket
     * @param pbMessage
     */
    void dealWithLoginType(WebSocket socket, PbMessage.PbMessageP pbMessage) {
        Login.LoginP loginP = pbMessage.getLogin();
        // The gateway's reply carries its own ping/pong interval, which is only logged; what
        // matters is that this reply is what starts the metric subscription.
        int pingPongInt = loginP.getPingPongInt();
        LOGGER.info("{} {} receive login success. pingPongInt {}, {}", gatewayType, aliasName, pingPongInt, socket.remoteAddress());
        // 登录成功后，订阅指标item
        sentMetricSub(socket, subMetricPList);
    }

    /**
     * 处理errorType消息类型
     * @param socket
     * @param pbMessage
     */
    void dealWithErrorType(WebSocket socket, PbMessage.PbMessageP pbMessage) {
        // The socket is closed before the error is reported, so the close handler set in start
        // also runs, setting STOPPED and sending its own close message.
        socket.close();

        com.galnevel.fea.monitor.protobuf.Error.ErrorP errorP = pbMessage.getError();
        String warnMsg = String.format("receive Error. status %s, reason %s", errorP.getErrorStatus(), errorP.getText());
        LOGGER.warn("{} {} {}. {}", gatewayType, aliasName, warnMsg, socket.remoteAddress());
        RealTimeMsgAction.getInstance().writeWarningMsg(gatewayType, aliasName, warnMsg);
    }

    /**
     * 处理订阅指标消息类型
     * @param socket
     * @param metricsSubP
     */
    void dealWithMetricSub(WebSocket socket, Login.MetricsSubP metricsSubP) {
        // 接收到的指标列表
        List<Login.MetricP> metricPList = metricsSubP.getMetricsList();
        // Example: if A/x and A/y were requested and the reply lists only A/x, the result is one
        // "not support A-y." warning and one debug line for A/x. Extra metrics in the reply that
        // were never requested are ignored.
        Set<String> receiveMetricSet = new HashSet<>();
        for (Login.MetricP metric : metricPList) {
            receiveMetricSet.add(merge(metric.getMonitorType(), metric.getMetricName()));
        }

        for (Login.MetricP metric : subMetricPList) {
            String monitorType = metric.getMonitorType();
            String metricName = metric.getMetricName();
            if (!receiveMetricSet.contains(merge(monitorType, metricName))) {
                String warnMsg = String.format("not support %s-%s.", monitorType, metricName);
                LOGGER.warn("{} {} {} from {}.", gatewayType, aliasName, warnMsg, socket.remoteAddress());
                RealTimeMsgAction.getInstance().writeWarningMsg(gatewayType, aliasName, warnMsg);
                continue;
            }
            LOGGER.debug("{} {} {}-{} subSuccess. {}", gatewayType, aliasName, monitorType, metricName, socket.remoteAddress());
        }
    }

    private String merge(String monitorType, String metricName) {
        // The key used on both sides of the comparison in dealWithMetricSub, so requested and
        // returned metrics must be joined the same way.
        return CommonUtil.joinStrWithUnderline(monitorType, metricName);
    }

    /**
     * 发送登陆信息
     *
     * @param socket
     */
    private void sentLogin(WebSocket socket, String targetIdentity) {

        // The login carries this monitor's configured identity, the target identity, the requested
        // ping/pong interval and the protocol version. It is wrapped in a PbMessageP tagged
        // LoginType and sent as one final binary frame, the same framing the replies are read
        // with.
        Login.LoginP.Builder builder = Login.LoginP.newBuilder();
        builder.setIdentity(MONITOR_ID)
                .setTargetIdentity(targetIdentity)
                .setPingPongInt(PING_PONG_INT)
                .setPrtclVersion(PRTCL_VERSION);

        // 创建pb消息结构
        PbMessage.PbMessageP.Builder pbBuilder = PbMessage.PbMessageP.newBuilder();
        // 设置关键属性
        pbBuilder.setMsgType(PbMessage.PbMessageP.MsgType.LoginType)
                 .setLogin(builder);

        // 消息编码
        Buffer buffer = Buffer.buffer(pbBuilder.build().toByteArray());
        // 发送消息
        socket.writeFinalBinaryFrame(buffer);
        LOGGER.debug("{} sent loginType {}", aliasName, socket.remoteAddress());
    }
}
