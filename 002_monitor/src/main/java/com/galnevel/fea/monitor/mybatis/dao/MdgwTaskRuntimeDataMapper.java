package com.galnevel.fea.monitor.mybatis.dao;

import com.galnevel.fea.monitor.mybatis.entity.MdgwTaskRuntimeDataEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * description: 数据库映射类（"别名"+"_mdgw_runtime_stat_data"）
 * (与日期、别名、task任务名称相对应的采集网关运行时数据)
 */
public interface MdgwTaskRuntimeDataMapper {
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
     * description: 插入单条md采集网关的运行时数据
     *
     * @param el md采集网关的运行时数据的实体类对象
     * @return 为1时表明插入成功，插入失败则抛出SQLException
     */
    int insertTaskRuntimeData(MdgwTaskRuntimeDataEntity el);

    /**
     * description: 插入一批md采集网关的运行时数据
     *
     * @param els md采集网关的运行时数据列表
     * @return 成功插入的条数
     */
    int insertTaskRuntimeDataByBatch(List<MdgwTaskRuntimeDataEntity> els);

    /**
     * description: 根据别名和日期返回对应表的信息
     *
     * @param aliasName 别名
     * @param taskName 任务名称
     * @param beginTime 开始时间
     * @param endTime 结束时间
     * @return 数据表中的信息，具体为n*2的列表，
     *     列表从左到右为：时间戳(即绘图数据的source_time), channel_tps(即绘图数据的tps)
     */
    List<Map<String, String>> searchMdgwTpsChartData(@Param("aliasName") String aliasName,
            @Param("taskName") String taskName, @Param("beginTime") String beginTime,
            @Param("endTime") String endTime);
}
