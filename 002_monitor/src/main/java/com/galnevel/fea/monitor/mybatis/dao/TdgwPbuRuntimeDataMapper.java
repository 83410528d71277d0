package com.galnevel.fea.monitor.mybatis.dao;

import com.galnevel.fea.monitor.mybatis.entity.TdgwPbuRuntimeDataEntity;

import java.util.List;

/**
 * description: 数据库映射类（"别名"+"_tdgw_runtime_stat_data"）
 * (与日期、别名相对应的pbu的运行时数据)
 */
public interface TdgwPbuRuntimeDataMapper {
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
     * description: 插入单条pbu的运行时数据
     *
     * @param el pbu的运行时数据的实体类对象
     * @return 为1时表明插入成功，插入失败则抛出SQLException
     */
    int insertPbuRuntime(TdgwPbuRuntimeDataEntity el);

    /**
     * description: 插入一批pbu的运行时数据
     *
     * @param els pbu采集网关的运行时数据Entity列表
     * @return 成功插入的条数
     */
    int insertPbuRuntimeByBatch(List<TdgwPbuRuntimeDataEntity> els);
}
