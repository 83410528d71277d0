package com.galnevel.fea.monitor.vertx.response;

/**
 * The JSON body of every HTTP answer: the data, a message for the user and whether the request
 * succeeded.
 */
public class HttpResp<T> {
    private T data;
    private String message;
    private boolean success;

    /**
     * Leaves message null, for answers that carry only data and the success flag.
     */
    public HttpResp(T data, boolean success) {
        this(data, null, success);
    }

    public HttpResp(T data, String message, boolean success) {
        this.data = data;
        this.message = message;
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public boolean getSuccess() {
        return success;
    }
}
