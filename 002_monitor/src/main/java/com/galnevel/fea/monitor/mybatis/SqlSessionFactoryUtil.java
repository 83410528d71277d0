/*
 * Holds two lazily built MyBatis factories read from mybatis-config.xml. MANAGER is built once,
 * and MONITOR is rebuilt whenever the current day differs from the day recorded at its last build.
 * The getters test a volatile field without a lock and only then enter a synchronized init method
 * that repeats the test, so concurrent first callers build one factory. Each init makes sure the
 * SQLite temp directory exists, builds the factory, then runs CreateTable for the matching
 * database.
 */
package com.galnevel.fea.monitor.mybatis;

import com.alibaba.druid.pool.DruidDataSource;
import com.galnevel.fea.monitor.utils.CommonUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * description: SqlSessionFactory构造类，用于构造出线程安全的稳定的连接，是上一层各类 Mapper 接口生成实例的的基础。
 */
public class SqlSessionFactoryUtil {
    private static final Logger LOGGER = LogManager.getLogger(SqlSessionFactoryUtil.class);
    /**
     * The org.sqlite.tmpdir system property takes priority, and without it the JVM temp directory
     * is used.
     */
    private static final String SQLITE_TEMP_DIR = System.getProperty(
            "org.sqlite.tmpdir",
            System.getProperty("java.io.tmpdir"));
    private static final String MYBATIS_CONFIG_PATH = "mybatis-config.xml";
    private static final String MANAGER_ENV = "MANAGER";
    private static final String MONITOR_ENV = "MONITOR";
    private static volatile SqlSessionFactory managerSession = null;
    private static volatile SqlSessionFactory monitorSession = null;
    private static volatile String currentDay;

    private SqlSessionFactoryUtil() {
    }

    public static SqlSessionFactory getManagerSession() {
        if (null == managerSession) {
            initManagerSession();
        }
        return managerSession;
    }

    public static SqlSessionFactory getMonitorSession() {
        if (needInitMonitorSession()) {
            initMonitorSession();
        }
        return monitorSession;
    }

    /**
     * The repeated null check inside the lock stops a second thread, which passed the unlocked
     * check in getManagerSession, from building another factory. managerSession is assigned before
     * CreateTable runs, so CreateTable's getManagerSession call returns it at once.
     */
    private static synchronized void initManagerSession() {
        if (null != managerSession) {
            return;
        }
        try {
            checkAndCreateDir(SQLITE_TEMP_DIR);
            InputStream inputStream = Resources.getResourceAsStream(MYBATIS_CONFIG_PATH);
            managerSession = new SqlSessionFactoryBuilder().build(inputStream, MANAGER_ENV);
        } catch (IOException e) {
            LOGGER.warn("load mybatis config fail. {}", MYBATIS_CONFIG_PATH, e);
        }
        CreateTable.createManagerDbTable();
    }

    private static synchronized void initMonitorSession() {
        if (!needInitMonitorSession()) {
            return;
        }
        try {
            checkAndCreateDir(SQLITE_TEMP_DIR);
            InputStream inputStream = Resources.getResourceAsStream(MYBATIS_CONFIG_PATH);
            // The cast in the close step needs the MONITOR environment's data source to be a
            // DruidDataSource.
            SqlSessionFactory oldSession = monitorSession;
            monitorSession = new SqlSessionFactoryBuilder().build(inputStream, MONITOR_ENV);
            // currentDay is set before createMonitorDbTable runs, so getMonitorSession inside it
            // sees no day change and returns this factory.
            currentDay = CommonUtil.formatNowDay();
            // The previous day's pool is closed once the new day's factory is in place.
            if (null != oldSession) {
                ((DruidDataSource) oldSession.getConfiguration().getEnvironment().getDataSource()).close();
            }
        } catch (IOException e) {
            LOGGER.warn("load mybatis config fail. {}", MYBATIS_CONFIG_PATH, e);
        }
        CreateTable.createMonitorDbTable();
    }

    private static boolean needInitMonitorSession() {
        // Returns true on first use, when currentDay is empty, or when CommonUtil.equalsAfterTrim
        // reports that the stored day differs from today's. For example, a value recorded before
        // midnight causes one rebuild on the first call after midnight.
        return CommonUtil.emptyCheck(currentDay) || !CommonUtil.equalsAfterTrim(currentDay, CommonUtil.formatNowDay());
    }

    /**
     * dirName如果不存在，会创建，如果无权限创建则抛FileNotFoundException
     *
     * @param dirName  dirName
     * @return true
     * @throws FileNotFoundException dirName no permission or not exist
     */
    public static boolean checkAndCreateDir(String dirName) throws FileNotFoundException {
        if (CommonUtil.emptyCheck(dirName)) {
            throw new IllegalArgumentException("dirName is empty");
        }
        Path dir = Paths.get(dirName);
        // mkdir creates only the last path element, so a missing parent makes it return false and
        // the method throws FileNotFoundException.
        if (!dir.toFile().exists()) {
            boolean ret = dir.toFile().mkdir();
            if (ret) {
                return true;
            } else {
                throw new FileNotFoundException("not create dir " + dirName);
            }
        } else {
            return true;
        }
    }
}
