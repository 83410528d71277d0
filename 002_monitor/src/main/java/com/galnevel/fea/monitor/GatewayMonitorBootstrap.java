/*
 * Starts the gateway monitor process from main: it loads the properties file, logs the host, port
 * and environment details, then sets up the web RSA keys, the schedulers, the gateway manager and
 * finally the Vert.x verticles. Config loading comes first so that the logged host and port come
 * from the file rather than the built-in defaults. Any exception, or a false result from the
 * verticle start, is logged and ends the JVM with exit status -1.
 */
package com.galnevel.fea.monitor;

import com.galnevel.fea.monitor.config.properties.GatewayMonitorProperties;
import com.galnevel.fea.monitor.core.GatewayManager;
import com.galnevel.fea.monitor.schedule.CommonScheduler;
import com.galnevel.fea.monitor.schedule.QuartzScheduler;
import com.galnevel.fea.monitor.schedule.job.java.GwDataPersistJob;
import com.galnevel.fea.monitor.vertx.DeployVerticle;

import java.lang.management.ManagementFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GatewayMonitorBootstrap {
    private static final Logger LOGGER = LogManager.getLogger(GatewayMonitorBootstrap.class);

    public static void main(String[] args) {

        // A missing config file, a bad number or charset name in it, or an unreadable key file
        // surfaces here as an exception and stops startup.
        try {
            //安装属性设置配置并打印
            GatewayMonitorProperties.initConfig();
            final String httpHost = GatewayMonitorProperties.getHttpServerHost();
            final int httpPort = GatewayMonitorProperties.getHttpServerPort();

            LOGGER.info("***************************************************");
            LOGGER.info("Gateway Monitor Starting {}:{}", httpHost, httpPort);
            LOGGER.info("***************************************************");
            printSystemInfo();

            //初始化Web加解密证书
            WebCertManager.getInstance().init();
            //启动和注册Job
            startAndRegisterJob();
            //初始化网关管理器与节点
            GatewayManager.getInstance().init();
            //初始化vertx,部署Verticle
            if (!DeployVerticle.getInstance().start()) {
                // A failed Vert.x start returns false rather than throwing, so it needs its own
                // exit path.
                exit("vertx start fail.");
            }
        }  catch (Exception cause) {
            // The empty message makes the log show only the cause's stack trace; exit then logs
            // the message, which is null when the exception carries none.
            LOGGER.error("", cause);
            exit(cause.getMessage());
        }
    }

    private static void exit(String message) {
        LOGGER.error("gateway monitor exit : {}", message);
        // Terminates the whole JVM, so no later startup step runs after this call.
        System.exit(-1);
    }

    /**
     * 启动Job和注册Job
     */
    private static void startAndRegisterJob() {
        QuartzScheduler.INSTANCE.start();

        // The persist job is handed the executor from CommonScheduler, which is separate from the
        // Quartz scheduler started above.
        GwDataPersistJob.registerSchedule(CommonScheduler.getInstance().getScheduledExecutor());
    }

    private static void printSystemInfo() {
        LOGGER.info("***************** Hardware and OS information ******************");
        LOGGER.info("OS Name           = {}", System.getProperty("os.name"));
        LOGGER.info("OS Arch           = {}", System.getProperty("os.arch"));
        LOGGER.info("OS Version        = {}", System.getProperty("os.version"));
        LOGGER.info("OS Processors     = {}", Runtime.getRuntime().availableProcessors());
        LOGGER.info("Java Vendor       = {}", System.getProperty("java.vendor"));
        LOGGER.info("Java Version      = {}", System.getProperty("java.version"));
        LOGGER.info("Java VM Name      = {}", System.getProperty("java.vm.name"));
        LOGGER.info("User dir          = {}", System.getProperty("user.dir"));
        // Lists the JVM command-line options such as -Xmx, not the program arguments passed to
        // main.
        LOGGER.info("Jvm Argument      = {}", ManagementFactory.getRuntimeMXBean().getInputArguments());
        LOGGER.info("Software Version  = {}", GatewayMonitorProperties.getSoftwareVersion());
        LOGGER.info("Http Host         = {}", GatewayMonitorProperties.getHttpServerHost());
        LOGGER.info("Http Port         = {}", GatewayMonitorProperties.getHttpServerPort());

        LOGGER.info("****************************************************************");
    }
}
