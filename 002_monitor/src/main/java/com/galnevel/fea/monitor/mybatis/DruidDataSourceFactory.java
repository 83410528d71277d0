/*
 * Builds the Druid connection pool that MyBatis uses for a configured environment. MyBatis passes
 * the environment's properties to setProperties, then getDataSource reads them, fills a new
 * DruidDataSource and initializes it.
 */
package com.galnevel.fea.monitor.mybatis;

import com.alibaba.druid.pool.DruidDataSource;
import com.galnevel.fea.monitor.utils.CommonUtil;

import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.datasource.DataSourceFactory;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * description: 自定义数据库连接池工厂类
 */
public class DruidDataSourceFactory implements DataSourceFactory {
    private static final Logger LOGGER = LogManager.getLogger(DruidDataSourceFactory.class);
    private Properties props;

    @Override
    public DataSource getDataSource() {
        DruidDataSource dataSource = new DruidDataSource();

        String driver = props.getProperty("driver");
        String url = props.getProperty("url");
        // A literal yyyyMMdd in the URL is replaced once by the current day from
        // CommonUtil.formatNowDay(), so each day gets its own URL.
        if (url.contains("yyyyMMdd")) {
            url = url.replaceFirst("yyyyMMdd", CommonUtil.formatNowDay());
        }
        String username = props.getProperty("username");
        String password = props.getProperty("password");
        String validationQuery = props.getProperty("validationQuery");
        String testWhileIdle = props.getProperty("testWhileIdle");
        String testOnBorrow = props.getProperty("testOnBorrow");
        String testOnReturn = props.getProperty("testOnReturn");
        dataSource.setDriverClassName(driver);
        dataSource.setUrl(url);
        dataSource.setUsername(username);
        dataSource.setPassword(password);
        dataSource.setValidationQuery(validationQuery);
        // Boolean.parseBoolean gives false for a missing property or for any text other than true
        // in any case, so an absent flag turns that test off.
        dataSource.setTestWhileIdle(Boolean.parseBoolean(testWhileIdle));
        dataSource.setTestOnBorrow(Boolean.parseBoolean(testOnBorrow));
        dataSource.setTestOnReturn(Boolean.parseBoolean(testOnReturn));
        try {
            // A failed init is only logged with the driver, URL and username, and the pool is
            // returned anyway.
            dataSource.init();
        } catch (SQLException e) {
            LOGGER.warn("{}, url {}, username {} or password wrong.", driver, url, username, e);
        }
        return dataSource;
    }

    @Override
    public void setProperties(Properties props) {
        this.props = props;
    }
}
