package com.galnevel.fea.monitor.utils;

import io.vertx.ext.web.Cookie;
import io.vertx.ext.web.RoutingContext;

/**
 * @Description: cookie操作类
 *
 */
public class CookieUtil {
    /**
     * cookie有效时长2小时
     */
    private static final int COOKIE_MAX_AGE = 7200;

    /**
     * cookie对应的http context path
     */
    private static final String COOKIE_PATH = "/gatewaymonitor";

    /**
     * 设置cookie的默认处理
     * @param event  vert.x上现在的请求处理上下文
     * @param key cookie key
     * @param value cookie value
     */
    public static void setCookie(RoutingContext event, String key, String value) {
        // Defaults: no domain, path /gatewaymonitor, a lifetime of 7200 seconds, HttpOnly on.
        setCookie0(event, key, value, null, COOKIE_PATH, COOKIE_MAX_AGE, true);
    }

    /**
     * 设置cookie处理
     * @param event vert.x上现在的请求处理上下文
     * @param key cookie key
     * @param value cookie value
     * @param domain 设置domain
     * @param path cookie对应的path
     * @param maxAge cookie最大有效期
     * @param isHttpOnly 是否限制cookie只在http请求中使用，如果是false，则可以用过js去写cookie，有安全隐患
     */
    private static void setCookie0(RoutingContext event, String key, String value, String domain, String path, int maxAge, boolean isHttpOnly) {
        Cookie cookie = Cookie.cookie(key, value);

        if (domain != null) {
            cookie.setDomain(domain);
        }

        // Path must match the value used when the cookie was set, or a later removal writes a
        // separate cookie instead of overwriting it.
        cookie.setPath(path);

        cookie.setMaxAge(maxAge);

        cookie.setHttpOnly(isHttpOnly);

        event.addCookie(cookie);
    }

    /**
     * 获取cookie中对应的值
     * @param event vert.x上现在的请求处理上下文
     * @param key cookie key
     * @return cookie中存放的值
     */
    public static String getValue(RoutingContext event, String key) {
        Cookie cookie = getCookie(event, key);

        if (cookie != null) {
            return cookie.getValue();
        } else {
            return null;
        }
    }

    /**
     * 获取cookie
     * @param event vert.x上现在的请求处理上下文
     * @param key cookie key
     * @return cookie中的内容
     */
    private static Cookie getCookie(RoutingContext event, String key) {
        return event.getCookie(key);
    }

    /**
     * 删除cookie
     * @param event vert.x上现在的请求处理上下文
     * @param key cookie key
     */
    public static void remove(RoutingContext event, String key) {
        // Only cookies the request actually sent are cleared; otherwise no Set-Cookie header is
        // produced.
        Cookie cookie = getCookie(event, key);

        if (cookie != null) {
            // Max-age 0 with the same path tells the browser to delete the cookie at once.
            setCookie0(event, key, "", null,
                    COOKIE_PATH, 0, true);
        }
    }

}
