/*
 * Holds shared constants: the login user name and password, separator and empty strings,
 * conversion factors such as 1000 nanoseconds per microsecond and 60 minutes per hour, and two
 * integer settings; the constructor throws to block instantiation.
 */
package com.galnevel.fea.monitor;

/**
 * 「描述」：Gateway监控常量
 *
 */
public class GatewayMonitorConstant {
    private GatewayMonitorConstant(){
        throw new UnsupportedOperationException("static class");
    }

    public static final String LOGIN_USERNAME = "admin";

    public static final String LOGIN_PWD = "CHANGE_ME_LOGIN_PASSWORD";

    public static final String COMMA = ",";

    public static final String UNDERLINE = "_";

    public static final String EMPTY_STR = "";

    public static final int NANO_TO_MICROS = 1000;

    public static final int HOUR_TO_MINUTE = 60;

    public static final int GATEWAY_MAX_NUM = 50;

    public static final int NO_SCHEDULE_PERIOD = -1;
}
