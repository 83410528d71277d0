/*
 * Reads ./cfg/gateway-monitor.properties, resolved against the working directory, as UTF-8 and
 * copies its values into static fields that the rest of the program reads through getters. Every
 * field starts with a built-in default, and each key is looked up with that current value as the
 * fallback, so a key missing from the file keeps the default. Until initConfig runs, the getters
 * return those defaults. After reading its own keys, initConfig hands the same key map to
 * GatewayPersistentProperties, so both classes are filled from one file read.
 */
package com.galnevel.fea.monitor.config.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 「描述」：GatewayMonitor配置类
 *
 */
public class GatewayMonitorProperties {
    private static final Logger LOGGER = LogManager.getLogger(GatewayMonitorProperties.class);

    private static final String GATEWAY_PROPERTIES = "./cfg/gateway-monitor.properties";

    private GatewayMonitorProperties(){
        throw new UnsupportedOperationException("static class.");
    }

    /**
     * Defaults kept when the file omits the matching key, or gives an empty value for a number or
     * boolean.
     */
    private static String httpServerHost = "0.0.0.0";
    private static int httpServerPort = 8888;
    private static String softwareVersion = "Unknown";
    private static String projectCharsetFormat = StandardCharsets.UTF_8.name();
    /**
     * Derived from projectCharsetFormat; it must be recomputed whenever that name changes, as
     * initConfig does.
     */
    private static Charset projectCharset = Charset.forName(projectCharsetFormat);
    private static boolean enableLoginLock = true;
    private static String adminInitPassword = "";
    private static String monitorProtclVersion = "unknown";
    private static int pingPongInt = 10;
    private static String monitorIdentity = "GatewayMonitor";
    private static String tdgwTargetIdentity = "TDGW";
    private static String mdgwTargetIdentity = "MDGW";

    /**
     * Four collection periods, one per gateway kind and per lf or hf variant, with no unit fixed
     * by this class.
     */
    private static int tdgwLfDataCollectPeriod = 30;
    private static int tdgwHfDataCollectPeriod = 5;
    private static int mdgwLfDataCollectPeriod = 30;
    private static int mdgwHfDataCollectPeriod = 5;

    /**
     * 初始化配置
     *
     * @throws IOException 异常
     */
    public static void initConfig() throws IOException {
        LOGGER.info("Reading config {}", GATEWAY_PROPERTIES);
        final Properties props = new Properties();
        // Reading through an InputStreamReader with UTF-8 lets the file hold non-Latin text
        // directly, whereas Properties.load on a raw stream would use ISO-8859-1. A missing file
        // throws FileNotFoundException out of initConfig.
        try (InputStreamReader inStreamReader = new InputStreamReader(new FileInputStream(new File(GATEWAY_PROPERTIES)),
                StandardCharsets.UTF_8)) {
            props.load(inStreamReader);
        }
        Map<String, String> mapProps = PropertiesHelper.propsToMap(props);

        httpServerHost = PropertiesHelper.getStringProperty(mapProps, "http.server.host", httpServerHost);
        // A non-numeric value throws NumberFormatException here and leaves every later key
        // unloaded.
        httpServerPort = PropertiesHelper.getIntProperty(mapProps, "http.server.port", httpServerPort);
        softwareVersion = PropertiesHelper.getStringProperty(mapProps, "software.version", softwareVersion);
        projectCharsetFormat = PropertiesHelper.getStringProperty(mapProps, "project.charset.format", projectCharsetFormat);
        // Charset.forName throws for an unknown or illegal name, so a bad project.charset.format
        // aborts initConfig. It runs right after the name is read so the two fields never
        // disagree.
        projectCharset = Charset.forName(projectCharsetFormat);
        enableLoginLock = PropertiesHelper.getBooleanProperty(mapProps, "enable.login.lock", enableLoginLock);
        // String values are trimmed, so a value of only spaces becomes an empty string rather than
        // falling back to the default.
        adminInitPassword = PropertiesHelper.getStringProperty(mapProps, "admin.init.password", adminInitPassword);
        monitorProtclVersion = PropertiesHelper.getStringProperty(mapProps, "monitor.prtcl.version", monitorProtclVersion);
        pingPongInt = PropertiesHelper.getIntProperty(mapProps, "ping.pong.int", pingPongInt);
        monitorIdentity = PropertiesHelper.getStringProperty(mapProps, "monitor.identity", monitorIdentity);
        tdgwTargetIdentity = PropertiesHelper.getStringProperty(mapProps, "tdgw.target.identity", tdgwTargetIdentity);
        mdgwTargetIdentity = PropertiesHelper.getStringProperty(mapProps, "mdgw.target.identity", mdgwTargetIdentity);

        tdgwLfDataCollectPeriod = PropertiesHelper.getIntProperty(mapProps, "tdgw.lf.data.collect.period",
                tdgwLfDataCollectPeriod);
        tdgwHfDataCollectPeriod = PropertiesHelper.getIntProperty(mapProps, "tdgw.hf.data.collect.period",
                tdgwHfDataCollectPeriod);
        mdgwLfDataCollectPeriod = PropertiesHelper.getIntProperty(mapProps, "mdgw.lf.data.collect.period",
                mdgwLfDataCollectPeriod);
        mdgwHfDataCollectPeriod = PropertiesHelper.getIntProperty(mapProps, "mdgw.hf.data.collect.period",
                mdgwHfDataCollectPeriod);

        // Called last, so an exception on any key above leaves the persistence settings at their
        // defaults.
        GatewayPersistentProperties.init(mapProps);
    }

    public static String getHttpServerHost() {
        return httpServerHost;
    }

    public static int getHttpServerPort() {
        return httpServerPort;
    }

    public static String getSoftwareVersion() {
        return softwareVersion;
    }

    public static String getProjectCharsetFormat() {
        return projectCharsetFormat;
    }

    public static Charset getProjectCharset() {
        return projectCharset;
    }

    public static String getMonitorProtclVersion() {
        return monitorProtclVersion;
    }

    public static int getPingPongInt() {
        return pingPongInt;
    }

    public static String getMonitorIdentity() {
        return monitorIdentity;
    }

    public static String getTdgwTargetIdentity() {
        return tdgwTargetIdentity;
    }

    public static String getMdgwTargetIdentity() {
        return mdgwTargetIdentity;
    }

    public static int getTdgwLfDataCollectPeriod() {
        return tdgwLfDataCollectPeriod;
    }

    public static int getTdgwHfDataCollectPeriod() {
        return tdgwHfDataCollectPeriod;
    }

    public static int getMdgwLfDataCollectPeriod() {
        return mdgwLfDataCollectPeriod;
    }

    public static int getMdgwHfDataCollectPeriod() {
        return mdgwHfDataCollectPeriod;
    }

    public static boolean getEnableLoginLock() {
        return enableLoginLock;
    }

    public static String getAdminInitPassword() {
        return adminInitPassword;
    }
}
