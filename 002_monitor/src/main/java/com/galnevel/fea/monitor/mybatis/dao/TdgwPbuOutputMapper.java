package com.galnevel.fea.monitor.mybatis.dao;

import com.galnevel.fea.monitor.mybatis.entity.TdgwPbuOutputEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * description: 数据库映射类（"别名"+"pbu_output" —> pbu输出表)
 */
public interface TdgwPbuOutputMapper {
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
     * description: 插入一次输出的情况
     *
     * @param el 一次输出的情况的实体
     * @return 1：表示插入成功
     */
    int insertOutput(TdgwPbuOutputEntity el);

    /**
     * description: 插入一批输出
     *
     * @param els 输出的List列表
     * @return 成功插入的条数
     */
    int insertOutputByBatch(List<TdgwPbuOutputEntity> els);

    /**
     * description: 根据别名和平台获取对应表的信息
     *
     * @param aliasName 别名
     * @param platform 交易所平台
     * @param infoNum 截至目前最近infoNum个信息
     * @return 数据表中的信息，具体为n*8的列表，
     *     列表从左到右为：索引(date+channelName)，试验名，时间，任务账户，节点，试验类型，业务类型，csv文件路径
     */
    List<Map<String, String>> fetchTdgwOutputInfo(@Param("aliasName") String aliasName,
            @Param("platform") String platform, @Param("infoNum") int infoNum);
}
