/*
 * Tests the gateway endpoints over HTTP against the single monitor that MonitorTestServer starts
 * for all tests. Results are checked in two places: the allGateway listing and, read directly, the
 * gateway_node table of db/gateway-manager.db. Tests that change data sign in first and delete the
 * gateways they add, so no gateway is left behind for other tests. For timing gateways, the
 * scheduled start and stop jobs are inspected through the static checkExists helpers of the Quartz
 * job classes.
 */
package com.galnevel.fea.monitor;

import static com.galnevel.fea.monitor.MonitorTestServer.get;
import static com.galnevel.fea.monitor.MonitorTestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.schedule.QuartzScheduler;
import com.galnevel.fea.monitor.schedule.job.quartz.GwControllerStartJob;
import com.galnevel.fea.monitor.schedule.job.quartz.GwControllerStopJob;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class GatewayNodeHandlerTest {

    @BeforeClass
    public static void startMonitor() throws Exception {
        MonitorTestServer.start();
    }

    /**
     * Makes no sign-in call of its own. The key is checked only by the prefix of the Base64 text
     * the server returns.
     */
    @Test
    public void monitorItemsAppInfoAndPubkeyAnswerAnyone() throws Exception {
        JsonObject items = get("monitorItems").body.getJsonObject("data");
        // assertEquals on two JsonArrays compares their order as well as their items.
        assertEquals(new JsonArray().add("marketDataTask").add("fileTask").add("forwardTask"), items.getJsonArray("MDGW"));
        assertEquals(new JsonArray().add("DTP").add("BTP"), items.getJsonArray("TDGW"));
        assertEquals("行情任务", get("appInfo").body.getJsonObject("data")
                .getJsonObject("mdgwTaskNameCnMap").getString("marketDataTask"));
        assertTrue(get("webPubkey").body.getString("data").startsWith("MII"));
    }

    static JsonObject node(String type, String alias, int port, String... items) {
        JsonArray list = new JsonArray();
        for (String item : items) {
            list.add(item);
        }
        return new JsonObject().put("gatewayType", type).put("aliasName", alias).put("ip", "127.0.0.1")
                .put("port", port).put("monitorType", 0).put("items", list);
    }

    /**
     * Scans the whole allGateway list by alias alone and returns null when the alias is absent.
     * The type is not compared, so aliases must differ across types in these tests.
     */
    private static JsonObject find(String alias) throws Exception {
        for (Object o : get("allGateway").body.getJsonArray("data")) {
            JsonObject vo = (JsonObject) o;
            if (alias.equals(vo.getString("aliasName"))) {
                return vo;
            }
        }
        return null;
    }

    /**
     * Reads the ip column straight from the manager database, bypassing the server, to show that
     * an add, update or delete reached the table. Returns null when no row matches.
     */
    private static String storedIp(String type, String alias) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:db/gateway-manager.db");
             ResultSet rs = conn.createStatement().executeQuery("select ip from gateway_node where gateway_type = '"
                     + type + "' and alias_name = '" + alias + "'")) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    public void addUpdateListAndDeleteGatewaysOfEachType() throws Exception {
        MonitorTestServer.signIn();
        JsonObject td = node("TDGW", "gn-td", 9001, "DTP", "BTP");
        // A window that is not open now, so the gateway is not started.
        String hour = java.time.LocalTime.now().getHour() < 12 ? "20" : "1";
        // With hour 20 before noon and hour 1 from noon on, the window is 20:00 to 20:01 or 1:00
        // to 1:01. Neither contains the current time.
        JsonObject md = node("MDGW", "gn-md", 9002, "fileTask").put("monitorType", 1)
                .put("beginHour", hour).put("beginMinute", "0").put("endHour", hour).put("endMinute", "1");
        assertTrue(post("addGateway", td.encode()).success());
        assertTrue(post("addGateway", md.encode()).success());
        assertEquals("TDGW", find("gn-td").getString("gatewayType"));
        // The cast unboxes the Integer so that assertEquals compares two numbers.
        assertEquals(1, (int) find("gn-md").getInteger("monitorType"));
        assertEquals("127.0.0.1", storedIp("MDGW", "gn-md"));
        // Registering jobs that are already there fails and leaves them in place.
        assertFalse(QuartzScheduler.INSTANCE.registerStartAndStopJob(GatewayTypeEnum.MDGW, "gn-md", hour, "0", hour, "1"));
        assertTrue(GwControllerStartJob.checkExists(GatewayTypeEnum.MDGW, "gn-md"));
        assertTrue(GwControllerStopJob.checkExists(GatewayTypeEnum.MDGW, "gn-md"));

        // copy() leaves td untouched, so the delete loop below still sends the original body.
        assertTrue(post("updateGateway", td.copy().put("ip", "127.0.0.2").encode()).success());
        assertEquals("127.0.0.2", find("gn-td").getString("ip"));
        assertEquals("127.0.0.2", storedIp("TDGW", "gn-td"));
        // A timing update whose jobs cannot be registered keeps the gateway as it was.
        GwControllerStartJob.registerJob(GatewayTypeEnum.TDGW, "gn-td", hour, "0");
        assertFalse(post("updateGateway", td.copy().put("monitorType", 1).put("beginHour", hour).put("beginMinute", "0")
                .put("endHour", hour).put("endMinute", "1").encode()).success());
        assertEquals("127.0.0.2", find("gn-td").getString("ip"));
        // The hand-made job is removed so it does not outlive the test; the gateway itself is
        // deleted below.
        GwControllerStartJob.deregisterJob(GatewayTypeEnum.TDGW, "gn-td");

        // Each delete sends only the type and alias, and is then checked in both the listing and
        // the table.
        for (JsonObject vo : new JsonObject[]{td, md}) {
            String body = new JsonObject().put("gatewayType", vo.getString("gatewayType"))
                    .put("aliasName", vo.getString("aliasName")).encode();
            assertTrue(post("deleteGateway", body).success());
            assertEquals(null, find(vo.getString("aliasName")));
            assertEquals(null, storedIp(vo.getString("gatewayType"), vo.getString("aliasName")));
        }
    }

    @Test
    public void mistakesAreRefused() throws Exception {
        MonitorTestServer.signIn();
        String bad = "不合法参数";
        // Each refusal breaks one rule: an ip octet above 255, a port above 65535, no items, a
        // TDGW item on an MDGW, an end before the begin, a monitor type that is neither 0 nor 1,
        // and an unknown gateway type.
        assertEquals(bad, post("addGateway", node("TDGW", "gn-bad", 9001, "DTP").put("ip", "300.1.1.1").encode()).message());
        assertEquals(bad, post("addGateway", node("TDGW", "gn-bad", 70000, "DTP").encode()).message());
        assertEquals(bad, post("addGateway", node("TDGW", "gn-bad", 9001).encode()).message());
        assertEquals(bad, post("addGateway", node("MDGW", "gn-bad", 9001, "DTP").encode()).message());
        assertEquals(bad, post("addGateway", node("MDGW", "gn-bad", 9001, "fileTask").put("monitorType", 1)
                .put("beginHour", "10").put("beginMinute", "0").put("endHour", "9").put("endMinute", "0").encode()).message());
        assertEquals(bad, post("addGateway", node("MDGW", "gn-bad", 9001, "fileTask").put("monitorType", 2).encode()).message());
        assertEquals(bad, post("deleteGateway", "{\"gatewayType\":\"XDGW\",\"aliasName\":\"gn-bad\"}").message());

        // gn-dup is deleted at the end, so a later run of this test can add it again.
        JsonObject dup = node("TDGW", "gn-dup", 9001, "DTP");
        assertTrue(post("addGateway", dup.encode()).success());
        assertEquals("网关已存在.", post("addGateway", dup.encode()).message());
        assertEquals("网关不存在.", post("updateGateway", node("TDGW", "gn-none", 9001, "DTP").encode()).message());
        assertTrue(post("deleteGateway", "{\"gatewayType\":\"TDGW\",\"aliasName\":\"gn-dup\"}").success());

        // signOut drops the cookie, and the client does not follow redirects. Protected calls
        // therefore show the 301 itself, with the login page as their data.
        MonitorTestServer.signOut();
        MonitorTestServer.Answer denied = post("addGateway", node("TDGW", "gn-out", 9001, "DTP").encode());
        assertEquals(301, denied.status);
        assertEquals("/gatewaymonitor/login.html", denied.body.getJsonObject("data").getString("redirectPage"));
        assertEquals(301, get("connectGateway?gatewayType=TDGW&aliasName=gn-out").status);
        assertEquals(301, get("disconnectGateway?gatewayType=TDGW&aliasName=gn-out").status);
        // Only failure is checked here; the failure may come from the missing session or from
        // nothing answering on port 1.
        assertFalse(post("connect", "{\"gatewayType\":\"TDGW\",\"ip\":\"127.0.0.1\",\"port\":1}").success());
    }
}
