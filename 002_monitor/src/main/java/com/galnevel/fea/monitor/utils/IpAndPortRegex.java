/*
 * Static checks for a dotted IPv4 address and a port number; the class cannot be instantiated.
 * legalIp returns false when CommonUtil.emptyCheck flags the text, then trims it and matches four
 * octets of 0 to 255 written without leading zeros. legalPort accepts 1 to 65535.
 */
package com.galnevel.fea.monitor.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description: IP和端口常用正则校验
 */
public class IpAndPortRegex {
    /**
     * IPv4正则
     * 0.0.0.0-255.255.255.255
     */
    private static final String IP_REGEX =
            "^((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])$";

    private static final Pattern IP_PATTERN = Pattern.compile(IP_REGEX);

    private static final int PORT_MIN = 1;

    private static final int PORT_MAX = 65535;

    private IpAndPortRegex() {
        throw new UnsupportedOperationException("static class");
    }

    /**
     * 合法IP校验
     * @param ip 待校验的IP
     * @return true 合法 false 不合法
     */
    public static boolean legalIp(String ip) {
        if (CommonUtil.emptyCheck(ip)) {
            return false;
        }
        Matcher ipMatcher = IP_PATTERN.matcher(ip.trim());
        return ipMatcher.find();
    }

    /**
     * 合法端口校验
     * 1-65535
     * @param port 待校验的端口
     * @return true 合法 false 不合法
     */
    public static boolean legalPort(int port) {
        return PORT_MIN <= port && port <= PORT_MAX;
    }
}
