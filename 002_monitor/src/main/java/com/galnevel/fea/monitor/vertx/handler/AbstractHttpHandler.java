/*
 * Shared base for the HTTP route handlers: subclasses add routes in registerHttpHandler and answer
 * through the helpers here, each of which writes a JSON body with the project charset and a
 * SAMEORIGIN frame header. Login state is a single token in a static field, so one token is valid
 * at a time across all handlers. checkLogin compares that token with the value of a cookie whose
 * name carries a random suffix.
 */
package com.galnevel.fea.monitor.vertx.handler;

import com.galnevel.fea.monitor.config.properties.GatewayMonitorProperties;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.utils.CookieUtil;
import com.galnevel.fea.monitor.vertx.response.HttpResp;
import com.galnevel.fea.monitor.vertx.response.HttpStrResp;
import com.galnevel.fea.monitor.vertx.response.RedirectPage;

import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;

import java.util.UUID;

@SuppressWarnings("WeakerAccess")
abstract class AbstractHttpHandler {

    static final String ERROR_MSG = "不合法参数";

    private static final String INNER_EXCEPTION = "internal unknown exception.";

    private static final String X_FRAME_OPTIONS = "x-frame-options";
    private static final String SAMEORIGIN = "SAMEORIGIN";
    private static final String CONTENT_TYPE = "content-type";
    private static final String CONTENT_TYPE_VALUE = "application/json; charset="
            + GatewayMonitorProperties.getProjectCharsetFormat();

    private static final int SUCCESS_STATUS = 200;
    private static final int EXCEPTION_STATUS = 500;

    /**
     * Null until a token is assigned, and while it is null checkLogin returns false for any
     * cookie. It is volatile so a token set on one thread is seen by handlers running on others.
     */
    static volatile String loginIdentityToken;

    /**
     * The random suffix is chosen once per class load, so a cookie issued before a restart carries
     * a different name and fails the login check.
     */
    static final String LOGIN_IDENTITY_KEY = "GATEWAYMONITOR_LOGIN_IDENTITY_" + CommonUtil.randomInt(1, Integer.MAX_VALUE - 1);


    protected abstract void registerHttpHandler(Router router);


    /**
     * 服务端非预期异常时的异常响应靠前端.
     */
    void exceptionResponse(RoutingContext event) {
        HttpStrResp response = new HttpStrResp(INNER_EXCEPTION, false);
        event.response()
                .setStatusCode(EXCEPTION_STATUS)
                .putHeader(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .putHeader(X_FRAME_OPTIONS, SAMEORIGIN)
                .end(CommonUtil.toJson(response));
    }

    /**
     * http 响应.
     */
    void httpResponse(RoutingContext event, HttpResp<?> httpResp) {
        event.response()
                .setStatusCode(SUCCESS_STATUS)
                .putHeader(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .putHeader(X_FRAME_OPTIONS, SAMEORIGIN)
                .end(CommonUtil.toJson(httpResp));
    }

    /**
     * 判断该请求是否已登录够过登录校验, 如果没有登录校验中, 拒绝访问.
     */
    boolean checkLogin(RoutingContext event) {
        String identityInfo = CookieUtil.getValue(event, LOGIN_IDENTITY_KEY);
        return null != identityInfo && identityInfo.equals(loginIdentityToken);
    }

    /**
     * 随机生成一个新的登录凭据.
     */
    String generateLoginToken() {
        // A random UUID with its dashes removed, giving 32 hex characters.
        return UUID.randomUUID()
                .toString()
                .replace("-", "");
    }


    /**
     * 用户未登录情况时, 拒绝登录, 跳转到登录界面.
     * 状态码 301
     */
    void permissionDenied(RoutingContext event) {
        HttpResp<RedirectPage> response = new HttpResp<>(RedirectPage.LOGIN_REDIRECT_PAGE, "返回登录页.", false);
        event.response()
                .setStatusCode(301)
                .putHeader(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .putHeader(X_FRAME_OPTIONS, SAMEORIGIN)
                .end(CommonUtil.toJson(response));
    }

}
