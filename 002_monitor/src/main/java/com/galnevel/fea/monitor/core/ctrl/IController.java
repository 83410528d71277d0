package com.galnevel.fea.monitor.core.ctrl;

import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.vertx.vo.GatewayNodeVo;

import io.vertx.core.Vertx;
import io.vertx.core.http.WebSocket;
import io.vertx.core.http.WebSocketFrame;

/**
 * @Description 网关监控客户端
 */
public interface IController {

    /**
     * 获取网关类型
     * @return
     */
    GatewayTypeEnum getGatewayType();

    /**
     * 获取实例别名
     * @return
     */
    String getAliasName();

    /**
     * 获取当前状态
     * @return
     */
    ControllerState getState();

    /**
     * 获取网关节点信息
     * @return
     */
    GatewayNodeVo getGatewayNodeVo();

    /**
     * 开启监控
     */
    void start(Vertx vertx);

    /**
     * 停止监控
     */
    void stop();

    /**
     * 处理webSocket的帧信息
     * 备注：帧信息为实时信息，非持久性
     * @param socket
     * @param msg
     */
    void handlerFrame(WebSocket socket, WebSocketFrame msg);
}
