package com.galnevel.fea.stubs;

import static com.galnevel.fea.monitor.MonitorTestServer.get;
import static com.galnevel.fea.monitor.MonitorTestServer.post;
import static com.galnevel.fea.monitor.core.GatewayTypeEnum.MDGW;
import static com.galnevel.fea.monitor.core.GatewayTypeEnum.TDGW;
import static com.galnevel.fea.monitor.core.ctrl.ControllerState.CONNECTED;
import static com.galnevel.fea.monitor.core.ctrl.ControllerState.CONNECTING;
import static com.galnevel.fea.monitor.core.ctrl.ControllerState.STOPPED;
import static com.galnevel.fea.stubs.GatewayTestEnv.gatewayPort;
import static com.galnevel.fea.stubs.GatewayTestEnv.state;
import static com.galnevel.fea.stubs.GatewayTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.galnevel.fea.monitor.MonitorTestServer;
import com.galnevel.fea.monitor.core.metricdata.tdgw.TdgwMetricData;
import com.galnevel.fea.monitor.core.ctrl.TdgwController;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

public class MonitoringTest {

    @BeforeClass
    public static void startAll() throws Exception {
        GatewayTestEnv.start();
    }

    private static JsonObject node(String type, String alias, int port, String... items) {
        return new JsonObject().put("gatewayType", type).put("aliasName", alias).put("ip", "127.0.0.1")
                .put("port", port).put("monitorType", 0).put("items", new JsonArray(java.util.Arrays.asList(items)));
    }

    @Test
    public void addressTestReachesTheGateway() throws Exception {
        MonitorTestServer.signIn();
        String body = "{\"gatewayType\":\"MDGW\",\"ip\":\"127.0.0.1\",\"port\":";
        assertEquals("远程网关可连接", post("connect", body + gatewayPort + "}").message());
        assertFalse(post("connect", body + MonitorTestServer.freePort() + "}").success());
    }

    @Test
    public void connectAndDisconnectByHand() throws Exception {
        MonitorTestServer.signIn();
        assertTrue(post("addGateway", node("TDGW", "hand-td", gatewayPort, "DTP").encode()).success());
        assertEquals(STOPPED, state(TDGW, "hand-td"));
        assertTrue(get("connectGateway?gatewayType=TDGW&aliasName=hand-td").success());
        assertEquals(CONNECTING, state(TDGW, "hand-td"));
        assertFalse(get("connectGateway?gatewayType=TDGW&aliasName=hand-td").success());
        TdgwMetricData data = ((TdgwController) GatewayTestEnv.controller(TDGW, "hand-td")).getMetricData();
        waitFor("hand-td data", () -> CONNECTED == state(TDGW, "hand-td") && !data.getAllPbuRuntimeData().isEmpty());
        assertEquals("running", data.getAllPbuRuntimeData().iterator().next().getState());
        assertTrue(get("disconnectGateway?gatewayType=TDGW&aliasName=hand-td").success());
        assertEquals(STOPPED, state(TDGW, "hand-td"));
        assertFalse(get("disconnectGateway?gatewayType=TDGW&aliasName=hand-td").success());
    }

    @Test
    public void timeWindowStartsAtStartAndByTheQuartzJobs() throws Exception {
        assertEquals(CONNECTED, state(TDGW, "init-td"));
        assertEquals(CONNECTED, state(MDGW, "init-md"));

        LocalTime begin = LocalTime.now().plusMinutes(2);
        Assume.assumeTrue(begin.getHour() < 23);
        LocalTime end = begin.plusMinutes(1);
        MonitorTestServer.signIn();
        assertTrue(post("addGateway", node("MDGW", "timing-md", gatewayPort, "fileTask").put("monitorType", 1)
                .put("beginHour", "" + begin.getHour()).put("beginMinute", "" + begin.getMinute())
                .put("endHour", "" + end.getHour()).put("endMinute", "" + end.getMinute()).encode()).success());
        assertEquals(STOPPED, state(MDGW, "timing-md"));

        Scheduler scheduler = new StdSchedulerFactory().getScheduler();
        CronTrigger start = (CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey("GwStart-_MDGW_timing-md", "GwTriggerGroup"));
        CronTrigger stop = (CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey("GwStop-_MDGW_timing-md", "GwTriggerGroup"));
        assertEquals("0 " + begin.getMinute() + " " + begin.getHour() + " * * ? *", start.getCronExpression());
        assertEquals("0 " + end.getMinute() + " " + end.getHour() + " * * ? *", stop.getCronExpression());

        scheduler.triggerJob(JobKey.jobKey("GwStart-_MDGW_timing-md", "GwJobGroup"));
        waitFor("timing-md connected", () -> CONNECTED == state(MDGW, "timing-md"));
        scheduler.triggerJob(JobKey.jobKey("GwStop-_MDGW_timing-md", "GwJobGroup"));
        waitFor("timing-md stopped", () -> STOPPED == state(MDGW, "timing-md"));
    }

    @Test
    public void browserWebSocketCarriesWhatTheGatewaysSent() throws Exception {
        List<JsonObject> frames = new CopyOnWriteArrayList<>();
        Vertx vertx = Vertx.vertx();
        try {
            vertx.createHttpClient().websocket(MonitorTestServer.port(), "127.0.0.1", "/gatewaymonitor/web",
                    ws -> ws.textMessageHandler(text -> frames.add(new JsonObject(text))));
            waitFor("static info topics", () -> topic(frames, "TStaticInfo") != null && topic(frames, "MStaticInfo") != null
                    && topic(frames, "TPbuRuntimeData") != null && topic(frames, "TOmsSessionData") != null
                    && topic(frames, "MRuntimeData") != null);
            assertTrue(topic(frames, "TStaticInfo").contains("stub-1.0"));
            assertTrue(topic(frames, "MStaticInfo").contains("stub-1.0"));
            assertTrue(topic(frames, "TPbuRuntimeData").contains("init-td"));
            assertTrue(topic(frames, "TOmsSessionData").contains("oms1"));
            assertTrue(topic(frames, "MRuntimeData").contains("marketDataTask"));
            String tdState = topic(frames, "TAllRuntimeState");
            assertTrue(tdState, tdState.contains("\"aliasName\":\"init-td\",\"normalFlag\":\"normal\""));
            assertTrue(topic(frames, "MAllRuntimeState").contains("init-md"));

            // A gateway that is absent: a warning, and it is stopped.
            assertTrue(post("addGateway", node("MDGW", "absent-md", MonitorTestServer.freePort(), "fileTask").encode()).success());
            assertTrue(get("connectGateway?gatewayType=MDGW&aliasName=absent-md").success());
            waitFor("absent warning", () -> topic(frames, "RealTimeMsg") != null
                    && topic(frames, "RealTimeMsg").contains("absent-md"));
            assertTrue(topic(frames, "RealTimeMsg").contains("\"level\":\"warn\""));
            assertEquals(STOPPED, state(MDGW, "absent-md"));
        } finally {
            vertx.close();
        }
    }

    private static String topic(List<JsonObject> frames, String topic) {
        String last = null;
        for (JsonObject frame : frames) {
            if (topic.equals(frame.getString("topic"))) {
                last = frame.encode();
            }
        }
        return last;
    }
}
