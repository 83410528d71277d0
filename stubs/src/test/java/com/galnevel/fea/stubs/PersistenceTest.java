package com.galnevel.fea.stubs;

import static com.galnevel.fea.monitor.MonitorTestServer.post;
import static com.galnevel.fea.stubs.GatewayTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs twice: with batch inserts (the default) and one by one (enable.data.batch.insert=false).
 */
public class PersistenceTest {

    @BeforeClass
    public static void startAll() throws Exception {
        GatewayTestEnv.start();
    }

    private static int rows(String table, String alias) throws Exception {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:db/gateway-monitor-" + day + ".db");
             ResultSet rs = conn.createStatement().executeQuery(
                     "select count(*) from " + table + " where alias_name = '" + alias + "'")) {
            return rs.getInt(1);
        }
    }

    @Test
    public void receivedDataIsStoredAndServedAsHistory() throws Exception {
        // Two pushes at least of each metric: 2 platforms, 3 tasks.
        waitFor("rows of every table", () -> rows("tdgw_static_info", "init-td") > 0
                && rows("tdgw_pbu_runtime", "init-td") >= 4 && rows("tdgw_oms_session", "init-td") >= 4
                && rows("tdgw_pbu_output", "init-td") >= 4 && rows("mdgw_static_info", "init-md") > 0
                && rows("mdgw_task_runtime", "init-md") >= 6 && rows("mdgw_task_output", "init-md") >= 6);

        JsonObject tdTps = post("tdgwTpsData", "{\"gatewayType\":\"TDGW\",\"aliasName\":\"init-td\",\"item\":\"DTP\"}").body;
        assertTrue(tdTps.encode(), tdTps.getJsonObject("data").size() > 1);
        JsonObject point = (JsonObject) tdTps.getJsonObject("data").iterator().next().getValue();
        assertEquals("DTP", point.getString("platform"));

        JsonObject mdTps = post("mdgwTpsData",
                "{\"gatewayType\":\"MDGW\",\"aliasName\":\"init-md\",\"item\":\"marketDataTask\"}").body;
        assertTrue(mdTps.encode(), mdTps.getJsonObject("data").size() > 1);
        assertEquals("marketDataTask", ((JsonObject) mdTps.getJsonObject("data").iterator().next().getValue())
                .getString("taskName"));

        JsonArray tdOut = post("tdgwOutputInfo", "{\"aliasName\":\"init-td\",\"platform\":\"BTP\",\"infoNum\":1}").body
                .getJsonArray("data");
        assertEquals(1, tdOut.size());
        assertTrue(tdOut.getJsonObject(0).getString("info").startsWith("BTP event"));
        JsonArray mdOut = post("mdgwOutputInfo", "{\"aliasName\":\"init-md\",\"taskName\":\"fileTask\",\"infoNum\":2}").body
                .getJsonArray("data");
        assertEquals(2, mdOut.size());
        assertTrue(mdOut.getJsonObject(0).getString("info").startsWith("fileTask event"));
        assertEquals("不合法参数", post("tdgwTpsData", "{\"aliasName\":\"init-td\",\"item\":\"DTP\"}").message());
    }
}
