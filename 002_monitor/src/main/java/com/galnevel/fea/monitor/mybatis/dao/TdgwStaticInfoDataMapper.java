package com.galnevel.fea.monitor.mybatis.dao;

import com.galnevel.fea.monitor.mybatis.entity.TdgwStaticInfoDataEntity;

import java.util.List;

/**
 * description: TdgwStaticInfoDataEntity映射接口(与别名为td接入网关的静态信息相对应)
 */
public interface TdgwStaticInfoDataMapper {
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
     * description: 插入一条td接入网关静态信息
     *
     * @param el td接入网关静态信息的实体类对象
     * @return 为1时表明插入成功，插入失败则抛出SQLException
     */
    int insertStaticInfo(TdgwStaticInfoDataEntity el);

    /**
     * description: 插入一批td接入网关静态信息
     *
     * @param els td接入网关静态信息的实体类对象
     * @return 成功插入的条数
     */
    int insertStaticInfoByBatch(List<TdgwStaticInfoDataEntity> els);
}
