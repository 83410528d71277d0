/*
 * Handles login, logout, password change and a logged-in check for the monitor web UI against the
 * manager database. Passwords arrive encrypted from the client and are stored encrypted;
 * WebCertManager decrypts both sides before they are compared after trimming. With login locking
 * enabled, failed logins across all accounts share one counter; the tenth failure locks login for
 * an hour and writes the lock time to a file that the constructor reads back at startup. A
 * successful login issues a new token as a cookie and resets the counter and lock.
 */
package com.galnevel.fea.monitor.vertx.handler;

import com.galnevel.fea.monitor.WebCertManager;
import com.galnevel.fea.monitor.config.properties.GatewayMonitorProperties;
import com.galnevel.fea.monitor.mybatis.SqlSessionFactoryUtil;
import com.galnevel.fea.monitor.mybatis.dao.UserMapper;
import com.galnevel.fea.monitor.mybatis.entity.UserEntity;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.utils.CookieUtil;
import com.galnevel.fea.monitor.utils.FileReadAndWriteUtil;
import com.galnevel.fea.monitor.utils.WebNameAndPwdRegex;
import com.galnevel.fea.monitor.vertx.response.HttpResp;
import com.galnevel.fea.monitor.vertx.response.HttpStrResp;

import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserHandler extends AbstractHttpHandler {

    private static final Logger LOGGER = LogManager.getLogger(UserHandler.class);
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour of lockout.
     */
    private static final int LOCK_TIME = (1000 * 60 * 60);
    private static final String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Relative to the process working directory; the file holds the lock start time in epoch
     * milliseconds as text.
     */
    private static final String CFG_FILE_DIR = "./cfg/";
    private static final String LOGIN_LOCK_FILE = "loginLock.bin";

    /**
     * Written by request threads and read by others, so volatile makes a new lock time visible to
     * later requests on any thread.
     */
    private volatile long loginLockTime;
    /**
     * One counter for every account and client, not per user name.
     */
    private AtomicInteger loginFailTime = new AtomicInteger(0);
    private static final int LOGIN_FAIL_UPPER_BOUND = 10;
    /**
     * Declared after the other static fields so the constructor sees LOGGER and the constants
     * already set.
     */
    public static final UserHandler INSTANCE = new UserHandler();

    private UserHandler() {
        // Restores a lock that was active before a restart.
        try {
            String lockTime = FileReadAndWriteUtil.read(CFG_FILE_DIR, LOGIN_LOCK_FILE, GatewayMonitorProperties.getProjectCharsetFormat());
            loginLockTime = Long.parseLong(lockTime);
        } catch (Exception ignore) {
            // Missing or unparsable file yields 0, which means unlocked because the current time
            // minus 0 is far above LOCK_TIME.
            loginLockTime = 0;
        }
    }

    @Override
    public void registerHttpHandler(Router router) {
        router.route("/gatewaymonitor/login").handler(BodyHandler.create());
        router.route("/gatewaymonitor/changePwd").handler(BodyHandler.create());

        router.post("/gatewaymonitor/login").handler(event -> {
            try {
                httpResponse(event, login(event));
            } catch (Exception cause) {
                LOGGER.warn("", cause);
                exceptionResponse(event);
            }
        });
        // Logout needs no login check; it only removes the cookie from the client.
        router.get("/gatewaymonitor/logout").handler(event -> httpResponse(event, logout(event)));

        router.post("/gatewaymonitor/changePwd").handler(event -> {
            try {
                // Only a logged-in session may change a password; otherwise permissionDenied
                // answers and the body is never read.
                if (!checkLogin(event)) {
                    permissionDenied(event);
                    return;
                }
                httpResponse(event, changePwd(event));
            } catch (Exception cause) {
                LOGGER.warn("", cause);
                exceptionResponse(event);
            }
        });

        router.get("/gatewaymonitor/checkLogged").handler(event -> {
            if (!checkLogin(event)) {
                httpResponse(event, new HttpStrResp("未登录", false));
            } else {
                // Reports the literal "admin", not a name taken from the cookie or database.
                httpResponse(event, new HttpResp("admin", true));
            }
        });
    }

    private HttpResp<String> login(RoutingContext event) {
        LOGGER.debug("receive request. login");
        // E.g. locked at T and a request at T + 30 min gives 1,800,000 < 3,600,000, so it is
        // refused without checking credentials or counting a failure.
        if (GatewayMonitorProperties.getEnableLoginLock() && System.currentTimeMillis() - loginLockTime < LOCK_TIME) {
            return new HttpStrResp("账号锁定. 请1小时后重试. 锁定时间: " + CommonUtil.formatDate(
                    new Date(loginLockTime), DEFAULT_TIME_FORMAT), false);
        }

        JsonObject jsonObject = event.getBodyAsJson();
        String userName = jsonObject.getString("userName");
        String pwd = jsonObject.getString("password");

        if (CommonUtil.emptyCheck(userName, pwd)) {
            LOGGER.info("invalid userName and pwd. {}", userName);
            return new HttpStrResp(ERROR_MSG, false);
        }

        // The client sends the password encrypted; it is decrypted here so it can be compared with
        // the decrypted stored password.
        String decryptInputPwd = WebCertManager.getInstance().decryptStr(pwd, GatewayMonitorProperties.getProjectCharset());
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getManagerSession().openSession(true)) {
            UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
            UserEntity userEntity = userMapper.findUserByName(userName);
            // Also updates the failure counter and may start a lock as a side effect.
            HttpStrResp resp = checkUsernameAndPwd(userEntity, userName, decryptInputPwd);
            if (!resp.getSuccess()) {
                return resp;
            }
        }
        // The new token replaces the inherited loginIdentityToken value held by this singleton and
        // is returned to the client as a cookie under LOGIN_IDENTITY_KEY.
        loginIdentityToken = generateLoginToken();
        CookieUtil.setCookie(event, LOGIN_IDENTITY_KEY, loginIdentityToken);
        // A successful login clears both the lock time and the failure count.
        loginLockTime = 0;
        loginFailTime.set(0);
        return new HttpResp(userName, "登录成功", true);
    }

    private HttpStrResp logout(RoutingContext event) {
        LOGGER.debug("receive request. logout");
        CookieUtil.remove(event, LOGIN_IDENTITY_KEY);
        return new HttpStrResp("注销成功", true);
    }

    /**
     * Checks run in order: all fields present, user exists, old password matches, new equals
     * confirmation, new differs from old, policy check, then the update; the first failed check
     * decides the response.
     */
    private HttpStrResp changePwd(RoutingContext event) {
        JsonObject jsonObject = event.getBodyAsJson();
        String userName = jsonObject.getString("userName");
        String oldPwd = jsonObject.getString("oldPwd");
        String newPwd = jsonObject.getString("newPwd");
        String newCfmPwd = jsonObject.getString("newCfmPwd");

        if (CommonUtil.emptyCheck(userName, oldPwd, newPwd, newCfmPwd)) {
            LOGGER.warn("invalid username or password. {}", userName);
            return new HttpStrResp(ERROR_MSG, false);
        }

        // Kept outside the session so the stored password can be compared after the session
        // closes.
        UserEntity userEntity = null;
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getManagerSession().openSession(true)) {
            UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
            userEntity = userMapper.findUserByName(userName);
            if (null == userEntity || CommonUtil.emptyCheck(userEntity.getUsername())) {
                LOGGER.info("incorrect username. {}", userName);
                return new HttpStrResp("用户名错误.", false);
            }
        }

        String decryptOldPwd = WebCertManager.getInstance().decryptStr(oldPwd, GatewayMonitorProperties.getProjectCharset());
        String decryptNewPwd = WebCertManager.getInstance().decryptStr(newPwd, GatewayMonitorProperties.getProjectCharset());
        String decryptNewCfmPwd = WebCertManager.getInstance().decryptStr(newCfmPwd, GatewayMonitorProperties.getProjectCharset());

        // The stored password is encrypted like the request values and is decrypted before the
        // trimmed comparison.
        String decryptUserPwd = WebCertManager.getInstance().decryptStr(userEntity.getPassword(), GatewayMonitorProperties.getProjectCharset());
        if (!CommonUtil.equalsAfterTrim(decryptOldPwd, decryptUserPwd)) {
            LOGGER.info("incorrect password. userName={}", userName);
            return new HttpStrResp("密码错误.", false);
        }

        if (!CommonUtil.equalsAfterTrim(decryptNewPwd, decryptNewCfmPwd)) {
            LOGGER.warn("password not equals. {}", userName);
            return new HttpStrResp("两次输入密码不一致", false);
        }

        // Refuses a new password equal to the current one after trimming.
        if (CommonUtil.equalsAfterTrim(decryptOldPwd, decryptNewPwd)) {
            LOGGER.warn("password not equals. {}", userName);
            return new HttpStrResp("新旧密码一致，请重新输入", false);
        }

        // The name and password rules are applied to the decrypted new password.
        HttpStrResp checkPwdResp = WebNameAndPwdRegex.validNameAndPwd(userName, decryptNewPwd);
        if (!checkPwdResp.getSuccess()) {
            return checkPwdResp;
        }
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getManagerSession().openSession(true)) {
            UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
            // Stores newPwd still encrypted as received, the same form login later decrypts; zero
            // affected rows is reported as a failure.
            if (userMapper.updatePassword(userName, newPwd, CommonUtil.formatNowTime()) <= 0) {
                return new HttpStrResp("密码修改失败.", false);
            }
        }
        return new HttpStrResp("密码修改成功", true);
    }

    /**
     * Decides the login result and, when locking is enabled, counts failures and starts the lock
     * at the bound.
     */
    private HttpStrResp checkUsernameAndPwd(final UserEntity userEntity, String inputUsername, String decryptInputPwd) {
        String decryptUserPwd = null;
        // decryptUserPwd stays null when the user is unknown or has an empty stored password.
        if (null != userEntity && !CommonUtil.emptyCheck(userEntity.getPassword())) {
            decryptUserPwd = WebCertManager.getInstance().decryptStr(userEntity.getPassword(), GatewayMonitorProperties.getProjectCharset());
        }

        // An unknown user and a wrong password take the same path and produce the same message.
        if (null == userEntity || !CommonUtil.equalsAfterTrim(decryptInputPwd, decryptUserPwd)) {
            LOGGER.info("invalid username or password. {}", inputUsername);
            // With locking disabled the failure counter is never incremented.
            if (!GatewayMonitorProperties.getEnableLoginLock()) {
                return new HttpStrResp("用户名或密码不正确.", false);
            }

            // E.g. the 7th failure gives 10 - 7 = 3, so the warning shows 3 retries left; the 10th
            // gives 0, which locks login and resets the counter.
            int remainder = LOGIN_FAIL_UPPER_BOUND - loginFailTime.incrementAndGet();
            if (remainder <= 0) {
                LOGGER.warn("login account lock.");
                loginLockTime = System.currentTimeMillis();
                loginFailTime.set(0);
                // Persisting the lock time lets the constructor restore the lock after a restart.
                FileReadAndWriteUtil.write(CFG_FILE_DIR, LOGIN_LOCK_FILE, String.valueOf(loginLockTime), GatewayMonitorProperties.getProjectCharset(), false);
                return new HttpStrResp("用户名或密码错误，账号锁定", false);
            } else if (remainder <= 3) {
                return new HttpStrResp("用户名或密码错误，账号即将锁定，剩余重试次数=" + remainder, false);
            } else {
                return new HttpStrResp("用户名或密码错误.", false);
            }
        } else {
            return new HttpStrResp("用户名和密码正确", true);
        }
    }

}
