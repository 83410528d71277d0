package com.galnevel.fea.monitor.mybatis.dao;

import com.galnevel.fea.monitor.mybatis.entity.TdgwOmsSessionDataEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * description: 数据库映射类（"别名"+"_tdgw_oms_data"）——与"日期+别名"相对应
 */
public interface TdgwOmsSessionDataMapper {
    /**
     * description: 数据库是否存在本表
     *
     * @return 1：已存在； 0：不存在
     */
    int existSqliteTable();

    /**
     * description: 创建表
     */
    int createNewTable();

    /**
     * description: 插入一次OMS会话情况的情况
     *
     * @param el 一次OMS会话的情况的实体
     * @return 1：表示插入成功
     */
    int insertOmsSession(TdgwOmsSessionDataEntity el);

    /**
     * description: 插入一批OMS会话
     *
     * @param els OMS会话的List列表
     * @return 成功插入的条数
     */
    int insertOmsSessionByBatch(List<TdgwOmsSessionDataEntity> els);

    /**
     * description: 获取绘图表的报盘OMS会话走势图的原始数据
     *
     * @param aliasName 数据库的别名
     * @param platform 交易所平台
     * @param beginTime 开始时间
     * @param endTime 结束时间
     * @return 数据表中的信息，具体为n*2的列表，
     *     列表从左到右为：时间戳(即绘图数据的source_time), OMS会话数(即绘图数据的sesisons)
     */
    List<Map<String, String>> searchOmsTpsChartData(@Param("aliasName") String aliasName,
            @Param("platform") String platform, @Param("beginTime") String beginTime,
            @Param("endTime") String endTime);
}
