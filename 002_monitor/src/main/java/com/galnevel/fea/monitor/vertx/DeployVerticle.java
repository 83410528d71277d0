/*
 * Boots the embedded Vert.x web server as a process-wide singleton: one Vertx instance is created
 * with the class, start() deploys a WebVerticle bound to the configured host and port and blocks
 * on the bind result, and stop() closes that Vertx instance.
 */
package com.galnevel.fea.monitor.vertx;

import com.galnevel.fea.monitor.config.properties.GatewayMonitorProperties;

import io.vertx.core.Vertx;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeployVerticle {

    private static final Logger LOGGER = LogManager.getLogger(DeployVerticle.class);

    private static final String HTTP_HOST = GatewayMonitorProperties.getHttpServerHost();
    private static final int HTTP_PORT = GatewayMonitorProperties.getHttpServerPort();

    private static final int VERTX_HTTP_SERVER_TIMEOUT = 60;

    private static final DeployVerticle INSTANCE = new DeployVerticle();
    private final Vertx vertx = Vertx.vertx();

    public static DeployVerticle getInstance() {
        return INSTANCE;
    }

    private DeployVerticle() {
    }

    public boolean start() {
        LOGGER.info("starting http server {}:{}", HTTP_HOST, HTTP_PORT);
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        vertx.deployVerticle(new WebVerticle(HTTP_HOST, HTTP_PORT, future));
        try {
            // Waits at most VERTX_HTTP_SERVER_TIMEOUT seconds; the verticle completes the future
            // with true after a successful listen and with false after a bind error or a startup
            // exception.
            return future.get(VERTX_HTTP_SERVER_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            LOGGER.error("vertx server bind {} fail.", HTTP_PORT, e);
            return false;
        }
    }

    public boolean stop() {
        // Closing is asynchronous and its outcome is not awaited, so true is returned regardless.
        vertx.close();
        return true;
    }

    public Vertx getVertx() {
        return vertx;
    }
}
