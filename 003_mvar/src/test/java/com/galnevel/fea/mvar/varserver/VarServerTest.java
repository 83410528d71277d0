/*
 * Starts VarServer on a free local port with an Adder holding 42 and a Status holding "ready",
 * then checks the pages over HTTP. The full /vars page is HTML, while ?dataonly gives only the
 * variable lines with their value spans. Glob patterns in the path filter those lines, and ?series
 * gives JSON. The bundled scripts are served under /js, and any other script name gets a 404. The
 * server is stopped once, after all the tests have run.
 */
package com.galnevel.fea.mvar.varserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.galnevel.fea.mvar.Adder;
import com.galnevel.fea.mvar.Status;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class VarServerTest {
    private static int port;
    // The registry holds variables weakly, so the test keeps them.
    private static Adder adder;
    private static Status<String> status;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 lets the system pick an unused port; the socket is closed before
        // VarServer starts, so that the server can bind the port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        adder = new Adder("vs", "requests");
        adder.addValue(42);
        status = new Status<>("vs_state", "ready");
        VarServer.start("127.0.0.1", port);
        // Retries up to 50 times, 100 ms apart (about 5 s), because the server may not be
        // listening yet. An IOException here means the connection failed.
        for (int i = 0; i < 50; i++) {
            try {
                get("/vars?dataonly");
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        VarServer.stop();
    }

    private static HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
    }

    private static String get(String path) throws Exception {
        return body(open(path));
    }

    /**
     * Reads the whole response before decoding it as UTF-8, so a multibyte character split across
     * two reads still comes out whole.
     */
    private static String body(HttpURLConnection conn) throws Exception {
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream; with an 8192-byte buffer it never returns
            // 0.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void varsPagesListAndFilterTheVariables() throws Exception {
        HttpURLConnection page = open("/vars");
        assertEquals("text/html", page.getContentType());
        String html = body(page);
        // The full page links the jQuery script that the tests below fetch from /js.
        assertTrue(html, html.contains("/js/jquery_min"));
        assertTrue(html.contains("vs_requests"));

        String data = get("/vars?dataonly");
        assertTrue(data, data.contains("vs_requests:<span id=\"value-vs_requests\">42</span>"));
        assertTrue(data, data.contains("vs_state:<span id=\"value-vs_state\">ready</span>"));

        // A pattern in the path keeps only the matching names, so vs_state is left out here.
        String part = get("/vars/*requests*?dataonly");
        assertTrue(part, part.contains("value-vs_requests\">42<"));
        assertTrue(part, !part.contains("vs_state"));
        // Two words in the search box, as its script sends them.
        String words = get("/vars/*requests*;*state*?dataonly");
        assertTrue(words, words.contains("value-vs_requests\">42<") && words.contains("value-vs_state\">ready<"));

        // The series query parameter switches the response to JSON for the one variable named in
        // the path.
        HttpURLConnection series = open("/vars/vs_requests?series");
        assertEquals("application/json", series.getContentType());
        assertTrue(body(series).startsWith("{\"label\":\"trend\""));
    }

    @Test
    public void scriptsAreServedAndOtherPathsAreNotFound() throws Exception {
        HttpURLConnection jquery = open("/js/jquery_min");
        assertEquals("application/javascript", jquery.getContentType());
        assertTrue(body(jquery).contains("jQuery v3.7.1"));
        assertTrue(get("/js/flot_min").contains("plot"));
        // Only the script names that the server knows are served.
        assertEquals(404, open("/js/other").getResponseCode());
    }
}
