/*
 * Serves the base API routes: the monitor item names for each gateway type, a connectivity probe
 * to a remote gateway, the web public key in Base64 and the application quota info. The
 * connectivity probe requires login. It validates the posted type, ip and port, then sends an HTTP
 * GET to the gateway through the Vert.x client. The browser is answered from the client's
 * callback, so the routing context stays open until the probe finishes or fails.
 */
package com.galnevel.fea.monitor.vertx.handler;

import com.galnevel.fea.monitor.WebCertManager;
import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.core.metricdata.mdgw.MdgwMonitorItemEnum;
import com.galnevel.fea.monitor.core.metricdata.tdgw.TdgwMonitorItemEnum;
import com.galnevel.fea.monitor.utils.IpAndPortRegex;
import com.galnevel.fea.monitor.vertx.response.HttpResp;
import com.galnevel.fea.monitor.vertx.response.HttpStrResp;
import com.galnevel.fea.monitor.vertx.vo.AppQuotaVo;

import io.vertx.core.http.HttpClient;
import io.vertx.core.http.HttpClientOptions;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 监测项/网关连通等处理器.
 */
public class BaseHandler extends AbstractHttpHandler {

    private static final Logger LOGGER = LogManager.getLogger(BaseHandler.class);

    /**
     * 常量及 Json key值.
     */
    private static final String GATEWAY_TYPE_KEY = "gatewayType";
    private static final String IP_KEY = "ip";
    private static final String PORT_KEY = "port";
    private static final String GATEWAY_CONNECT_URI = "/getLocalIps";
    private static final int SUCCESS_STATUS_CODE = 200;


    /**
     * The single instance that WebVerticle uses to register these routes.
     */
    public static final BaseHandler INSTANCE = new BaseHandler();


    @Override
    public void registerHttpHandler(Router router) {
        // Buffers request bodies on the connect path; it is registered before the POST route so
        // that getBodyAsJson has the body there.
        router.route("/gatewaymonitor/connect")
                .handler(BodyHandler.create());

        // 获取网关监测项
        router.get("/gatewaymonitor/monitorItems")
                .handler(event -> {
                    LOGGER.debug("receive request. fetch monitor items.");
                    // Keyed by each gateway type's string form, each mapped to that type's list of
                    // item names.
                    Map<String, List<String>> itemsMap = new HashMap<>();
                    itemsMap.put(GatewayTypeEnum.MDGW.getType(), MdgwMonitorItemEnum.getMdgwItems());
                    itemsMap.put(GatewayTypeEnum.TDGW.getType(), TdgwMonitorItemEnum.getTdgwItems());
                    httpResponse(event, new HttpResp<>(itemsMap, true));
                });

        // 监测连通性
        router.post("/gatewaymonitor/connect")
                .handler(event -> {
                    LOGGER.debug("receive request. test gateway connect.");
                    try {
                        // A request without a valid login gets the 301 login redirect; any
                        // exception during probe setup, such as an unreadable body, becomes a 500
                        // response.
                        if (checkLogin(event)) {
                            tryConnectivity(event);
                        } else {
                            permissionDenied(event);
                        }
                    } catch (Exception cause) {
                        LOGGER.warn("test gateway connectivity fail.", cause);
                        exceptionResponse(event);
                    }
                });

        // 获取证书
        router.get("/gatewaymonitor/webPubkey")
                .handler(event -> {
                    String certBase64 = WebCertManager.getInstance().getPubkeyContentBase64();
                    HttpResp<String> response = new HttpResp<>(certBase64, true);
                    httpResponse(event, response);
                });

        // 获取应用配额信息.
        //noinspection DuplicatedCode
        router.get("/gatewaymonitor/appInfo")
                .handler(event -> {
                    LOGGER.debug("receive request. fetch appInfo");
                    httpResponse(event, new HttpResp<>(AppQuotaVo.getInstance(), true));
                });
    }

    private void tryConnectivity(RoutingContext event) {
        // A missing or non-JSON body throws here, as does an absent port when it is unboxed to
        // int; the route's catch then answers with a 500.
        JsonObject jsonObject = event.getBodyAsJson();
        String gatewayType = jsonObject.getString(GATEWAY_TYPE_KEY);
        String ip = jsonObject.getString(IP_KEY);
        int port = jsonObject.getInteger(PORT_KEY);
        // Any invalid field ends the request with a 200 failure message before any outbound
        // connection is made.
        if (!GatewayTypeEnum.legalType(gatewayType) || !IpAndPortRegex.legalIp(ip) || !IpAndPortRegex.legalPort(port)) {
            LOGGER.warn("gatewayType {} ip {} port {} invalid.", gatewayType, ip, port);
            httpResponse(event, new HttpStrResp(ERROR_MSG, false));
            return;
        }

        // http test gateway.
        String uri = "/" + gatewayType.toLowerCase() + GATEWAY_CONNECT_URI;
        // Connection attempts give up after 2000 ms, and a connection left idle for 10 seconds is
        // closed.
        HttpClientOptions options = new HttpClientOptions()
                .setConnectTimeout(2000)
                .setIdleTimeout(10);
        // A new client is created for every request and closed once the answer or the error is in.
        HttpClient httpClient = event.vertx().createHttpClient(options);
        // Only the status code is checked: 200 means reachable and any other status means not, and
        // the response body is not read.
        httpClient.get(port, ip, uri, resp -> {
            httpClient.close();
            if (resp.statusCode() == SUCCESS_STATUS_CODE) {
                httpResponse(event, new HttpStrResp("远程网关可连接", true));
            } else {
                httpResponse(event, new HttpStrResp("无法连接到远程网关.", false));
            }
        })
                .exceptionHandler(exception -> {
                    // Refused connections, timeouts and other client errors are also answered with
                    // a 200 failure message.
                    httpClient.close();
                    httpResponse(event, new HttpStrResp("无法连接到远程网关.", false));
                })
                .end();
    }

}
