package com.galnevel.fea.stubs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.Callable;

import com.galnevel.fea.monitor.MonitorTestServer;
import com.galnevel.fea.monitor.core.GatewayManager;
import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.core.ctrl.AbstractGwController;
import com.galnevel.fea.monitor.core.ctrl.ControllerState;

/**
 * The stand-in gateway and the monitor, started once per test JVM. Before the monitor starts,
 * its manager db holds two gateways watched all day, init-td and init-md, so that start
 * connects them.
 */
final class GatewayTestEnv {
    static int gatewayPort;

    private GatewayTestEnv() {
    }

    static synchronized void start() throws Exception {
        if (gatewayPort != 0) {
            return;
        }
        gatewayPort = MonitorTestServer.freePort();
        new StubGateway().start("127.0.0.1", gatewayPort);
        MonitorTestServer.prepare();
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:db/gateway-manager.db");
             Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE gateway_node (gateway_type TEXT NOT NULL, alias_name TEXT NOT NULL,"
                    + " ip TEXT NOT NULL, port INTEGER NOT NULL, monitor_type INTEGER NOT NULL, begin_hour TEXT,"
                    + " begin_minute TEXT, end_hour TEXT, end_minute TEXT, items TEXT, create_time TEXT,"
                    + " update_time TEXT, UNIQUE (gateway_type, alias_name))");
            st.executeUpdate("INSERT INTO gateway_node VALUES ('TDGW', 'init-td', '127.0.0.1', " + gatewayPort
                    + ", 1, '0', '0', '23', '59', 'DTP,BTP', '', '')");
            st.executeUpdate("INSERT INTO gateway_node VALUES ('MDGW', 'init-md', '127.0.0.1', " + gatewayPort
                    + ", 1, '0', '0', '23', '59', 'marketDataTask,fileTask,forwardTask', '', '')");
        }
        MonitorTestServer.start();
        MonitorTestServer.signIn();
    }

    static AbstractGwController controller(GatewayTypeEnum type, String alias) {
        for (AbstractGwController ctrl : GatewayManager.getInstance().getGwCtrls(type)) {
            if (alias.equals(ctrl.getAliasName())) {
                return ctrl;
            }
        }
        return null;
    }

    static ControllerState state(GatewayTypeEnum type, String alias) {
        return controller(type, alias).getState();
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }
}
