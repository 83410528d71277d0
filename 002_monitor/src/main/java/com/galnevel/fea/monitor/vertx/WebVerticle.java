package com.galnevel.fea.monitor.vertx;

import com.galnevel.fea.monitor.config.properties.GatewayMonitorProperties;
import com.galnevel.fea.monitor.schedule.CommonScheduler;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.vertx.handler.BaseHandler;
import com.galnevel.fea.monitor.vertx.handler.GatewayNodeHandler;
import com.galnevel.fea.monitor.vertx.handler.GatewayOutputHandler;
import com.galnevel.fea.monitor.vertx.handler.GatewayRuntimeDataHandler;
import com.galnevel.fea.monitor.vertx.handler.UserHandler;
import com.galnevel.fea.monitor.vertx.websocket.WsRegister;
import com.galnevel.fea.monitor.vertx.websocket.WsTextFrame;
import com.galnevel.fea.monitor.vertx.websocket.topic.WsTopic;
import com.galnevel.fea.monitor.vertx.websocket.topic.mdgw.MdgwAllRuntimeStateTopic;
import com.galnevel.fea.monitor.vertx.websocket.topic.mdgw.MdgwRuntimeDataTopic;
import com.galnevel.fea.monitor.vertx.websocket.topic.mdgw.MdgwStaticInfoTopic;
import com.galnevel.fea.monitor.vertx.websocket.topic.tdgw.TdgwAllRuntimeStateTopic;
import com.galnevel.fea.monitor.vertx.websocket.topic.tdgw.TdgwOmsSessionDataTopic;
import com.galnevel.fea.monitor.vertx.websocket.topic.tdgw.TdgwPbuRuntimeDataTopic;
import com.galnevel.fea.monitor.vertx.websocket.topic.tdgw.TdgwStaticInfoTopic;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.core.http.ServerWebSocket;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.CookieHandler;
import io.vertx.ext.web.handler.StaticHandler;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebVerticle extends AbstractVerticle {

    private static final Logger LOGGER = LogManager.getLogger(WebVerticle.class);

    private static final String WEB_PATH = "/gatewaymonitor/web";

    private final String host;
    private final int port;
    /**
     * Every path through start completes this, with true only once the server is listening; the
     * deployer blocks on it.
     */
    private final CompletableFuture<Boolean> future;

    public WebVerticle(String host, int port, CompletableFuture<Boolean> future) {
        this.host = host;
        this.port = port;
        this.future = future;
    }

    @Override
    public void start() {
        try {
            // Routes are matched in registration order, so the cookie handler runs first and makes
            // cookies available to the login check in later routes, and static files under
            // /gatewaymonitor/ are tried before the API routes registered below.
            Router router = Router.router(vertx);
            // Exceptions escaping Vert.x or route handlers are only logged here; they do not touch
            // the startup future.
            vertx.exceptionHandler(handler -> LOGGER.warn("vertx exception {}", handler));
            router.exceptionHandler(handler -> LOGGER.warn("router exception {}", handler));

            // cookie
            router.route().handler(CookieHandler.create());

            // static
            router.route("/gatewaymonitor/*")
                    .handler(StaticHandler.create("./static")
                            .setDefaultContentEncoding(GatewayMonitorProperties.getProjectCharsetFormat())
                            .setMaxAgeSeconds(0));

            // Create the HTTP server and pass the "accept" method to the request handler.
            HttpServerOptions options = new HttpServerOptions()
                    .setHost(host)
                    .setPort(port);
            // Routes and the websocket handler are attached before listen is called, so the first
            // connection already sees the full configuration.
            HttpServer server = vertx.createHttpServer(options);
            registerHttpHandler(router);
            registerWsHandler(server);
            // Each HTTP request is dispatched through the router; the listen callback runs later
            // on the event loop and decides the startup outcome.
            server.requestHandler(router::accept)
                    .listen(res -> {
                        if (res.succeeded()) {
                            // vertx server start success.
                            future.complete(true);
                        } else {
                            LOGGER.error("vertx server bind {}:{} fail.", host, port, res.cause());
                            future.complete(false);
                        }
                    });
        } catch (Exception cause) {
            LOGGER.error("vertx server start exception.", cause);
            // Covers failures while building the router or registering handlers and schedules;
            // listen is not reached in that case, so the future is completed here instead.
            future.complete(false);
        }
    }

    /**
     * Routes added here come after the cookie and static handlers, so they are matched after
     * those.
     */
    private void registerHttpHandler(Router router) {
        // 注册监测项,连接性测试和证书相关接口.
        BaseHandler.INSTANCE.registerHttpHandler(router);

        // 注册用户登录和登出接口.
        UserHandler.INSTANCE.registerHttpHandler(router);

        // 注册网关连接相关接口.
        GatewayNodeHandler.INSTANCE.registerHttpHandler(router);

        // 注册实时信息相关接口.
        GatewayRuntimeDataHandler.INSTANCE.registerHttpHandler(router);

        // 注册日志输出相关接口.
        GatewayOutputHandler.INSTANCE.registerHttpHandler(router);
    }


    private void registerWsHandler(HttpServer server) {
        // Handles every websocket upgrade on the server, separately from the router; only the
        // exact path WEB_PATH is accepted.
        server.websocketHandler(websocket -> {
            websocket.exceptionHandler(handler -> LOGGER.error("{} happen exception. {}",
                    websocket.remoteAddress(), handler));
            String path = websocket.path();
            if (WEB_PATH.equals(path)) {
                WsRegister.getInstance().handler(vertx, websocket);
            } else {
                // Other paths get one final text frame on the CLOSE topic carrying an error text
                // before the socket is closed, so the client can read why it was rejected.
                websocket.writeFinalTextFrame(CommonUtil.toJson(new WsTextFrame(WsTopic.CLOSE, "连接地址错误", true)));
                LOGGER.warn("ws path invalid {}, {}.", path, websocket.remoteAddress());
                websocket.close();
            }
        });


        // 注册所有定时器
        ScheduledThreadPoolExecutor executor = CommonScheduler.getInstance().getScheduledExecutor();
        // The topic jobs share CommonScheduler's executor and are registered on each verticle
        // start, after the websocket handler is in place.
        MdgwAllRuntimeStateTopic.registerSchedule(executor);
        MdgwRuntimeDataTopic.registerSchedule(executor);
        MdgwStaticInfoTopic.registerSchedule(executor);

        TdgwAllRuntimeStateTopic.registerSchedule(executor);
        TdgwOmsSessionDataTopic.registerSchedule(executor);
        TdgwPbuRuntimeDataTopic.registerSchedule(executor);
        TdgwStaticInfoTopic.registerSchedule(executor);
    }

}
