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

    /** The number of distinct receive times of the rows that match. */
    private static int times(String table, String where) throws Exception {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:db/gateway-monitor-" + day + ".db");
             ResultSet rs = conn.createStatement().executeQuery(
                     "select count(distinct data_time) from " + table + " where " + where)) {
            return rs.getInt(1);
        } catch (java.sql.SQLException e) {
            // The day's db and its tables are made when the first data arrives.
            return 0;
        }
    }

    @Test
    public void receivedDataIsStoredAndServedAsHistory() throws Exception {
        // Two pushes at least of what the history routes are asked for.
        waitFor("rows of every table", () -> times("tdgw_static_info", "alias_name = 'init-td'") > 0
                && times("tdgw_pbu_runtime", "alias_name = 'init-td'") > 0
                && times("tdgw_oms_session", "alias_name = 'init-td' and platform = 'DTP'") >= 2
                && times("tdgw_pbu_output", "alias_name = 'init-td' and platform = 'BTP'") > 0
                && times("mdgw_static_info", "alias_name = 'init-md'") > 0
                && times("mdgw_task_runtime", "alias_name = 'init-md' and task_name = 'marketDataTask'") >= 2
                && times("mdgw_task_output", "alias_name = 'init-md' and task_name = 'fileTask'") >= 2);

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
