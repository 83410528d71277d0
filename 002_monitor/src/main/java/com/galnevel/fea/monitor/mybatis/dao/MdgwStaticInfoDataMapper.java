package com.galnevel.fea.monitor.mybatis.dao;

import com.galnevel.fea.monitor.mybatis.entity.MdgwStaticInfoDataEntity;

import java.util.List;

/**
 * description: MdgwStaticInfoDataEntity映射接口(与别名为md采集网关的静态信息相对应)
 */
public interface MdgwStaticInfoDataMapper {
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
     * description: 插入一条md采集网关静态信息
     *
     * @param el md采集网关静态信息的实体类对象
     * @return 为1时表明插入成功，插入失败则抛出SQLException
     */
    int insertStaticInfo(MdgwStaticInfoDataEntity el);

    /**
     * description: 插入一批md采集网关静态信息
     *
     * @param els md采集网关静态信息的实体类对象
     * @return 成功插入的条数
     */
    int insertStaticInfoByBatch(List<MdgwStaticInfoDataEntity> els);
}
