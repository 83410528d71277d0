/*
 * Builds a string-typed HTTP response from a message and a success flag, passing null as the
 * parent's first argument.
 */
package com.galnevel.fea.monitor.vertx.response;

public class HttpStrResp extends HttpResp<String> {
    public HttpStrResp(String strMsg, boolean success) {
        super(null, strMsg, success);
    }
}
