package com.galnevel.fea.monitor.vertx.response;

/**
 * A page the browser is sent to, carried as the data of an answer.
 */
public class RedirectPage {
    /**
     * The login page, for a request made without signing in.
     */
    public static final RedirectPage LOGIN_REDIRECT_PAGE = new RedirectPage("/gatewaymonitor/login.html");

    /**
     * The name matches the key redirectPage that the test reads from an answer's data.
     */
    private final String redirectPage;

    /**
     * Private, so only the pages defined as constants here exist.
     */
    private RedirectPage(String redirectPage) {
        this.redirectPage = redirectPage;
    }
}
