/*
 * Runs one monitor inside the test JVM and acts as its HTTP client. prepare writes a config
 * adapted from the shipped properties and clears the db folder and the lock file; start runs
 * prepare and then the bootstrap, each at most once. call sends every request with the one stored
 * session cookie and keeps any new cookie the server sets. signIn, signOut and all test classes
 * therefore share a single session.
 */
package com.galnevel.fea.monitor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import io.vertx.core.json.JsonObject;

/**
 * Starts the monitor once per test JVM through GatewayMonitorBootstrap, in the working directory
 * target/test-run with its own cfg and db, and talks to it over HTTP.
 */
public final class MonitorTestServer {
    /** Set as admin.init.password in the test cfg, in place of the shipped value. */
    public static final String ADMIN_PWD = "Test@adm1n";
    /**
     * Stays zero until prepare picks a port, which is also how prepare tells that it has already
     * run.
     */
    private static int port;
    private static boolean started;
    /**
     * Only the name=value part of the last Set-Cookie header received; while it is null, requests
     * carry no session.
     */
    private static String cookie;

    private MonitorTestServer() {
    }

    /**
     * Binding port 0 makes the system choose a free port; the port is read, then released when the
     * socket closes.
     */
    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Writes ./cfg with a free port and empties ./db; done once, before start. */
    public static synchronized void prepare() throws Exception {
        if (port != 0) {
            return;
        }
        port = freePort();
        new File("db").mkdirs();
        new File("cfg").mkdirs();
        // Removing the lock file lets each run start with the account unlocked.
        new File("cfg/loginLock.bin").delete();
        // Every file under db is removed so the monitor starts on an empty database, which the
        // single admin row checked in UserHandlerTest relies on.
        for (File f : new File("db").listFiles()) {
            f.delete();
        }
        // Passing -Denable.data.batch.insert=false runs the suite with batch insert off; otherwise
        // it stays on.
        String batch = System.getProperty("enable.data.batch.insert", "true");
        // The shipped config is read three levels up from the working directory. Each replace
        // needs the exact shipped text, so if a shipped default changes, that line is written as
        // shipped.
        String cfg = new String(Files.readAllBytes(new File("../../../002_monitor/cfg/gateway-monitor.properties").toPath()),
                StandardCharsets.UTF_8).replace("http.server.port=8888", "http.server.port=" + port)
                .replace("admin.init.password=SseGw@dm1n", "admin.init.password=" + ADMIN_PWD)
                .replace("tdgw.hf.data.collect.period=5", "tdgw.hf.data.collect.period=1")
                .replace("mdgw.hf.data.collect.period=5", "mdgw.hf.data.collect.period=1")
                .replace("enable.data.batch.insert=true", "enable.data.batch.insert=" + batch)
                .replace("data.batch.period=1000", "data.batch.period=200");
        Files.write(new File("cfg/gateway-monitor.properties").toPath(), cfg.getBytes(StandardCharsets.UTF_8));
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        prepare();
        GatewayMonitorBootstrap.main(new String[0]);
        started = true;
    }

    public static int port() {
        return port;
    }

    /** The status and JSON body of an answer. */
    public static final class Answer {
        public final int status;
        public final JsonObject body;

        Answer(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }

        public boolean success() {
            return body.getBoolean("success");
        }

        public String message() {
            return body.getString("message");
        }
    }

    public static Answer get(String path) throws Exception {
        return call("GET", path, null);
    }

    public static Answer post(String path, String json) throws Exception {
        return call("POST", path, json);
    }

    /**
     * Synchronized so that concurrent callers do not interleave their reads and updates of the
     * shared cookie.
     */
    public static synchronized Answer call(String method, String path, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/gatewaymonitor/" + path)
                .openConnection();
        // Redirects are not followed, so tests see the 301 sent for requests made without a
        // session.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(method);
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        if (json != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = conn.getResponseCode();
        String setCookie = conn.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            // Keeps only name=value and drops attributes, so "id=abc; Path=/" becomes "id=abc".
            cookie = setCookie.split(";")[0];
        }
        // For a status of 400 or more, the body comes from the error stream, because
        // getInputStream throws for such statuses.
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        // Every answer, the 301 included, is parsed as a JSON object, so a body that is not JSON
        // fails the call.
        return new Answer(status, new JsonObject(new String(body.toByteArray(), StandardCharsets.UTF_8)));
    }

    /** Encrypts with the key the server hands out at webPubkey, as the login page does. */
    public static String encrypt(String text) throws Exception {
        // The key arrives as Base64 X.509 DER. RSA with PKCS#1 v1.5 padding is the scheme the
        // JSEncrypt script on the login page uses.
        byte[] der = Base64.getDecoder().decode(get("webPubkey").body.getString("data"));
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static Answer login(String user, String password) throws Exception {
        return post("login", new JsonObject().put("userName", user).put("password", encrypt(password)).encode());
    }

    /**
     * checkLogged is asked first so that an existing session is reused; the login answer itself is
     * not checked.
     */
    public static void signIn() throws Exception {
        start();
        if (!get("checkLogged").success()) {
            login("admin", ADMIN_PWD);
        }
    }

    /**
     * The cookie is cleared even if logout fails, so later calls go out with no session.
     */
    public static void signOut() throws Exception {
        get("logout");
        cookie = null;
    }
}
