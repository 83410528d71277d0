/*
 * Creates missing SQLite tables at startup and when a new monitor day begins. Each method opens an
 * auto-commit session from SqlSessionFactoryUtil, asks every mapper whether its table exists, and
 * calls createNewTable only when the answer is 0. The manager database holds the user and gateway
 * node tables, and the monitor database holds the mdgw and tdgw tables. SqlSessionFactoryUtil
 * calls these methods right after it builds the matching factory, so the getManagerSession and
 * getMonitorSession calls here return that factory rather than building another.
 */
package com.galnevel.fea.monitor.mybatis;

import com.galnevel.fea.monitor.WebCertManager;
import com.galnevel.fea.monitor.config.properties.GatewayMonitorProperties;
import com.galnevel.fea.monitor.mybatis.dao.GatewayNodeMapper;
import com.galnevel.fea.monitor.mybatis.dao.MdgwStaticInfoDataMapper;
import com.galnevel.fea.monitor.mybatis.dao.MdgwTaskOutputMapper;
import com.galnevel.fea.monitor.mybatis.dao.MdgwTaskRuntimeDataMapper;
import com.galnevel.fea.monitor.mybatis.dao.TdgwOmsSessionDataMapper;
import com.galnevel.fea.monitor.mybatis.dao.TdgwPbuOutputMapper;
import com.galnevel.fea.monitor.mybatis.dao.TdgwPbuRuntimeDataMapper;
import com.galnevel.fea.monitor.mybatis.dao.TdgwStaticInfoDataMapper;
import com.galnevel.fea.monitor.mybatis.dao.UserMapper;
import com.galnevel.fea.monitor.mybatis.entity.UserEntity;

import org.apache.ibatis.session.SqlSession;

/**
 * description: 创建表
 */
class CreateTable {
    /**
     * Throwing here blocks instantiation, even through reflection, because every member is static.
     */
    private CreateTable() {
        throw new UnsupportedOperationException("static class");
    }

    static void createManagerDbTable() {
        // openSession(true) turns on auto-commit, so each table creation and the admin insert are
        // committed as soon as they run, and try-with-resources closes the session.
        try (SqlSession session = SqlSessionFactoryUtil.getManagerSession().openSession(true)) {
            UserMapper userMapper = session.getMapper(UserMapper.class);
            GatewayNodeMapper gatewayNodeMapper = session.getMapper(GatewayNodeMapper.class);
            // The default admin account is added only in the branch that creates the user table,
            // so a later start with an existing table neither adds a second admin nor resets its
            // password.
            if (0 == userMapper.existSqliteTable()) {
                userMapper.createNewTable();
                // 新建用户表, 并创建默认用户admin, 初始密码取自配置 admin.init.password
                String encryptPwd = WebCertManager.getInstance()
                    .encryptStr(GatewayMonitorProperties.getAdminInitPassword(), GatewayMonitorProperties.getProjectCharset());
                UserEntity user = new UserEntity("admin", encryptPwd);
                userMapper.addUser(user);
            }
            // This check does not depend on the user table, so a database that already has users
            // but lacks this table still gets it.
            if (0 == gatewayNodeMapper.existSqliteTable()) {
                gatewayNodeMapper.createNewTable();
            }
        }
    }

    /**
     * The mdgw tables are checked first and the tdgw tables second, each group in its own session
     * from the monitor factory.
     */
    static void createMonitorDbTable() {
        createMonitorMdgwDbTable();
        createMonitorTdgwDbTable();
    }

    private static void createMonitorMdgwDbTable() {
        try (SqlSession session = SqlSessionFactoryUtil.getMonitorSession().openSession(true)) {
            MdgwStaticInfoDataMapper staticInfoDataMapper = session.getMapper(MdgwStaticInfoDataMapper.class);
            if (0 == staticInfoDataMapper.existSqliteTable()) {
                staticInfoDataMapper.createNewTable();
            }
            MdgwTaskOutputMapper taskOutputMapper = session.getMapper(MdgwTaskOutputMapper.class);
            if (0 == taskOutputMapper.existSqliteTable()) {
                taskOutputMapper.createNewTable();
            }
            MdgwTaskRuntimeDataMapper taskRuntimeDataMapper = session.getMapper(MdgwTaskRuntimeDataMapper.class);
            if (0 == taskRuntimeDataMapper.existSqliteTable()) {
                taskRuntimeDataMapper.createNewTable();
            }
        }
    }

    private static void createMonitorTdgwDbTable() {
        try (SqlSession session = SqlSessionFactoryUtil.getMonitorSession().openSession(true)) {
            TdgwStaticInfoDataMapper staticInfoDataMapper = session.getMapper(TdgwStaticInfoDataMapper.class);
            if (0 == staticInfoDataMapper.existSqliteTable()) {
                staticInfoDataMapper.createNewTable();
            }
            TdgwPbuRuntimeDataMapper pbuRuntimeDataMapper = session.getMapper(TdgwPbuRuntimeDataMapper.class);
            if (0 == pbuRuntimeDataMapper.existSqliteTable()) {
                pbuRuntimeDataMapper.createNewTable();
            }
            TdgwPbuOutputMapper pbuOutputMapper = session.getMapper(TdgwPbuOutputMapper.class);
            if (0 == pbuOutputMapper.existSqliteTable()) {
                pbuOutputMapper.createNewTable();
            }
            TdgwOmsSessionDataMapper omsSessionDataMapper = session.getMapper(TdgwOmsSessionDataMapper.class);
            if (0 == omsSessionDataMapper.existSqliteTable()) {
                omsSessionDataMapper.createNewTable();
            }
        }
    }
}
