/*
 * Checks that the monitor serves its pages and scripts. Each one is fetched over HTTP from the
 * shared test server and its text is searched for one marker string.
 */
package com.galnevel.fea.monitor;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

public class StaticPagesTest {

    @BeforeClass
    public static void startMonitor() throws Exception {
        MonitorTestServer.start();
    }

    private static String page(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + MonitorTestServer.port() + "/gatewaymonitor/" + path).openStream();
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return scanner.next();
        }
    }

    @Test
    public void pagesAndTheirScriptsAreServed() throws Exception {
        assertTrue(page("").contains("allGateway"));
        String login = page("login.html");
        assertTrue(login.contains("js/jsencrypt.min.js") && login.contains("'login'"));
        assertTrue(page("js/jsencrypt.min.js").contains("JSEncrypt"));
        assertTrue(page("js/common.js").contains("redirectPage"));
    }
}
