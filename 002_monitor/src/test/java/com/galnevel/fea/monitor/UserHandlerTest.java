/*
 * Tests sign-in, password change, account locking and the daily switch of the monitor database
 * against the shared test server. These tests change state that other tests rely on: the session
 * cookie, the admin password and the login lock. Before it ends, the password test changes the
 * password back, and the lock test zeroes the lock time through reflection, so later sign-ins with
 * ADMIN_PWD still work.
 */
package com.galnevel.fea.monitor;

import static com.galnevel.fea.monitor.MonitorTestServer.ADMIN_PWD;
import static com.galnevel.fea.monitor.MonitorTestServer.encrypt;
import static com.galnevel.fea.monitor.MonitorTestServer.get;
import static com.galnevel.fea.monitor.MonitorTestServer.login;
import static com.galnevel.fea.monitor.MonitorTestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import com.alibaba.druid.pool.DruidDataSource;
import com.galnevel.fea.monitor.mybatis.SqlSessionFactoryUtil;
import com.galnevel.fea.monitor.vertx.handler.UserHandler;
import io.vertx.core.json.JsonObject;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.BeforeClass;
import org.junit.Test;

public class UserHandlerTest {

    @BeforeClass
    public static void startMonitor() throws Exception {
        MonitorTestServer.start();
    }

    @Test
    public void startCreatesManagerDbWithAdminAndServesHttp() throws Exception {
        // Reads the users table directly. The stored password must differ from the plain test
        // password, which shows it is not kept as typed.
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:db/gateway-manager.db");
             ResultSet rs = conn.createStatement().executeQuery("select username, password from users")) {
            assertTrue(rs.next());
            assertEquals("admin", rs.getString(1));
            assertFalse(ADMIN_PWD.equals(rs.getString(2)));
        }
        assertTrue(get("monitorItems").success());
    }

    @Test
    public void dayRolloverClosesThePreviousDaysPool() throws Exception {
        SqlSessionFactory before = SqlSessionFactoryUtil.getMonitorSession();
        // Setting currentDay to a past day makes the next getMonitorSession call see a new day, so
        // it builds a new factory and closes the old pool.
        Field day = SqlSessionFactoryUtil.class.getDeclaredField("currentDay");
        day.setAccessible(true);
        day.set(null, "19700101");
        assertNotSame(before, SqlSessionFactoryUtil.getMonitorSession());
        assertTrue(((DruidDataSource) before.getConfiguration().getEnvironment().getDataSource()).isClosed());
    }

    @Test
    public void signInCheckAndSignOut() throws Exception {
        MonitorTestServer.signOut();
        assertFalse(get("checkLogged").success());
        assertFalse(login("admin", "wrong-Pwd1").success());
        assertFalse(login("nobody", ADMIN_PWD).success());
        MonitorTestServer.Answer answer = login("admin", ADMIN_PWD);
        assertTrue(answer.message(), answer.success());
        assertEquals("admin", get("checkLogged").body.getString("data"));
        assertTrue(get("logout").success());
        assertFalse(get("checkLogged").success());
        // Without a session, changePwd is answered with a 301 rather than a refusal message.
        assertEquals(301, changePwd(ADMIN_PWD, "New@pwd123", "New@pwd123").status);
    }

    /**
     * Each password field is encrypted separately with the server key, as the login does.
     */
    private static MonitorTestServer.Answer changePwd(String oldPwd, String newPwd, String cfmPwd) throws Exception {
        return post("changePwd", new JsonObject().put("userName", "admin").put("oldPwd", encrypt(oldPwd))
                .put("newPwd", encrypt(newPwd)).put("newCfmPwd", encrypt(cfmPwd)).encode());
    }

    @Test
    public void changePasswordChecksEachRule() throws Exception {
        MonitorTestServer.signIn();
        // Each call breaks one rule: a wrong old password, a confirmation that differs, a new
        // password equal to the old one, "Ab@1" being too short, and "abcdefghij" having only one
        // kind of character.
        assertEquals("密码错误.", changePwd("Wrong@pwd1", "New@pwd123", "New@pwd123").message());
        assertEquals("两次输入密码不一致", changePwd(ADMIN_PWD, "New@pwd123", "New@pwd124").message());
        assertEquals("新旧密码一致，请重新输入", changePwd(ADMIN_PWD, ADMIN_PWD, ADMIN_PWD).message());
        assertEquals("密码长度不符合要求", changePwd(ADMIN_PWD, "Ab@1", "Ab@1").message());
        assertEquals("密码至少包含数字、小写字母、大写字母、特殊字符其中三种",
                changePwd(ADMIN_PWD, "abcdefghij", "abcdefghij").message());

        // The change is undone below, so the other tests can still sign in with ADMIN_PWD.
        assertTrue(changePwd(ADMIN_PWD, "New@pwd123", "New@pwd123").success());
        assertFalse(login("admin", ADMIN_PWD).success());
        assertTrue(login("admin", "New@pwd123").success());
        assertTrue(changePwd("New@pwd123", ADMIN_PWD, ADMIN_PWD).success());
        assertTrue(login("admin", ADMIN_PWD).success());
    }

    @Test
    public void repeatedFailuresLockTheAccount() throws Exception {
        // A successful login comes first so that the failures below are counted from a fresh
        // start, which the expected counts rely on.
        assertTrue(login("admin", ADMIN_PWD).success());
        try {
            for (int i = 1; i < 10; i++) {
                String message = login("admin", "Wrong@pwd1").message();
                // Failures 1 to 6 give the plain message. From the 7th on, the message adds the
                // tries left, 10 - i: 3 after the 7th and 1 after the 9th. The 10th failure,
                // below, locks the account.
                assertEquals(i < 7 ? "用户名或密码错误." : "用户名或密码错误，账号即将锁定，剩余重试次数=" + (10 - i), message);
            }
            assertEquals("用户名或密码错误，账号锁定", login("admin", "Wrong@pwd1").message());
            // Once the account is locked, even the right password is refused, with a message that
            // starts with the lock text.
            assertTrue(login("admin", ADMIN_PWD).message().startsWith("账号锁定"));
            assertTrue(new File("cfg/loginLock.bin").exists());
        } finally {
            // Zeroes the private loginLockTime of the handler's single instance. This runs in
            // finally, so a failed assertion still leaves the account usable.
            Field lockTime = UserHandler.class.getDeclaredField("loginLockTime");
            lockTime.setAccessible(true);
            lockTime.setLong(UserHandler.INSTANCE, 0L);
        }
        // Shows that zeroing the lock time is enough to unlock the account; the lock file is left
        // in place.
        assertTrue(login("admin", ADMIN_PWD).success());
    }
}
