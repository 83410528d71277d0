/*
 * Runs a small HTTP server for the variable pages built by VarHtml. start creates the server on a
 * new thread and registers two handlers. VarHandler answers /vars paths with the full page, a
 * ?dataonly list fragment or a ?series JSON reply, and JsHandler serves the two scripts that the
 * page loads. The static httpServer field is the only shared state: start leaves a running server
 * alone, and stop clears the field so a later start can create a new server.
 */
package com.galnevel.fea.mvar.varserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VarServer {
    private static final Logger LOGGER = LogManager.getLogger(VarServer.class);
    private static HttpServer httpServer;

    public static void start(String ip, int port)
    {
        // Binding and starting run on a separate thread, so start returns at once and a bind
        // failure is only logged, never thrown to the caller.
        Thread t = new Thread(() -> {
            try
            {
                if(null != httpServer)
                {
                    LOGGER.warn("httpserver already start");
                    return;
                }
                // The second argument is the backlog of pending connections, here 10.
                httpServer = HttpServer.create(new InetSocketAddress(ip, port), 10);
                httpServer.createContext("/vars", new VarHandler());
                httpServer.createContext("/js/", new JsHandler());
                httpServer.setExecutor(null); // creates a default executor
                LOGGER.info("webserver start");
                httpServer.start();
            }catch (Exception e)
            {
                LOGGER.warn("httpserver start fail",e);
                // Clearing the field after a failure lets a later call to start try again.
                httpServer = null;
            }
        });
        t.start();
    }

    public static void start(int port)
    {
        VarServer.start("0.0.0.0", port);
    }

    public static void stop()
    {
        if(null != httpServer) {
            // 1 second delay
            httpServer.stop(1);
            httpServer = null;
        }
    }


    /**
     * Serves only the two script paths named in VarHtml's heading; any other /js/ path gets a 404
     * with an empty body.
     */
    static class JsHandler implements HttpHandler {

        @Override
        public void handle(HttpExchange httpExchange) throws IOException {
            LOGGER.trace("httpExchange:{}", httpExchange.getRequestURI());
            if(httpExchange.getRequestURI().getPath().equals("/js/jquery_min"))
            {
                httpExchange.getResponseHeaders().set("Content-Type", "application/javascript");
                // A length of 0 tells HttpServer to send the body chunked, so the byte count need
                // not be known in advance.
                httpExchange.sendResponseHeaders(200, 0);
                OutputStream os = httpExchange.getResponseBody();
                os.write(JSMin.getJqueryMinJsByte());
                os.close();
            }
            else if(httpExchange.getRequestURI().getPath().equals("/js/flot_min"))
            {
                httpExchange.getResponseHeaders().set("Content-Type", "application/javascript");
                httpExchange.sendResponseHeaders(200, 0);
                OutputStream os = httpExchange.getResponseBody();
                os.write(JSMin.getFlotMinJsByte());
                os.close();

            }else{
                httpExchange.sendResponseHeaders(404, 0);
                OutputStream os = httpExchange.getResponseBody();
                os.close();
            }
        }
    }

    static class VarHandler implements HttpHandler
    {
        @Override
        public void handle(HttpExchange httpExchange) {
            try {
                String query = getQuery(httpExchange);
                // getQuery returns null when there is no query, which falls through to the page
                // branch.
                if ("series".equals(query)) {
                    String varName = getVarFullName(httpExchange);
                    httpExchange
                            .getResponseHeaders().set("Content-Type", "application/json");
                    httpExchange.sendResponseHeaders(200, 0);
                    OutputStream os = httpExchange.getResponseBody();
                    StringBuilder sb = new StringBuilder();
                    VarHtml.getSeries(sb, varName);
                    os.write(sb.toString().getBytes());
                    os.close();
                } else {  // main page
                    // dataonly marks the fragment request made by the search script, and for that
                    // request the Content-Type header is not set.
                    boolean dataonly = "dataonly".equals(query);
                    String varName = getVarPartName(httpExchange);
                    if (!dataonly) {
                        httpExchange.getResponseHeaders().set("Content-Type", "text/html");
                    }
                    httpExchange.sendResponseHeaders(200, 0);
                    OutputStream os = httpExchange.getResponseBody();
                    StringBuilder sb = new StringBuilder();
                    VarHtml.getHtml(sb, varName, dataonly);
                    os.write(sb.toString().getBytes());
                    os.close();
                }
            }catch (Exception e)
            {
                // Headers may already have been sent at this point, so the client can receive a
                // truncated body; closing the exchange ends it.
                LOGGER.warn("http exception:", e);
                httpExchange.close();
            }
        }
    }

    private static final Pattern VAR_PART_PATTERN = Pattern.compile("/vars/\\*(\\S+)\\*");

    public static String getVarPartName(HttpExchange httpExchange)
    {
        String path = httpExchange.getRequestURI().getPath();

        Matcher m = VAR_PART_PATTERN.matcher(path);
        String varName = "";
        if(m.find())
        {
            varName = m.group(1);
        }

        return varName;
    }

    /**
     * Takes everything after /vars/, e.g. /vars/cpu_usage gives cpu_usage; a path of just /vars
     * gives an empty name.
     */
    private static final Pattern VAR_FULL_PATTERN = Pattern.compile("/vars/(\\S+)");

    public static String getVarFullName(HttpExchange httpExchange)
    {
        String path = httpExchange.getRequestURI().getPath();

        Matcher m = VAR_FULL_PATTERN.matcher(path);
        String varName = "";
        if(m.find())
        {
            varName = m.group(1);
        }

        return varName;
    }

    public static String getQuery(HttpExchange httpExchange)
    {
        // Returns the decoded query text without the question mark, e.g. series for ?series.
        return httpExchange.getRequestURI().getQuery();
    }
}
