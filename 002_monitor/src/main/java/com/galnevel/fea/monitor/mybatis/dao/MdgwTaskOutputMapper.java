package com.galnevel.fea.monitor.mybatis.dao;

import com.galnevel.fea.monitor.mybatis.entity.MdgwTaskOutputEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * description: 数据库映射类（"别名"+"_mdgw_output"—> 采集输出表)
 */
public interface MdgwTaskOutputMapper {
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
     * description: 插入任务输出
     *
     * @param el 任务输出的Entity
     * @return 1：表示插入成功
     */
    int insertOutput(MdgwTaskOutputEntity el);

    /**
     * description: 插入一批任务输出
     *
     * @param els 任务输出列表
     * @return 成功插入的条数
     */
    int insertOutputByBatch(List<MdgwTaskOutputEntity> els);

    /**
     * description: 根据别名和任务类型获取对应表的信息
     *
     * @param aliasName 别名
     * @param taskName 任务名称
     * @param infoNum 截至目前最近infoNum个信息
     * @return 数据表中的信息，具体为n*8的列表，
     *     列表从左到右为：索引(date+channelName)，试验名，时间，任务账户，节点，试验类型，业务类型，csv文件路径
     */
    List<Map<String, String>> fetchMdgwOutputInfo(@Param("aliasName") String aliasName,
            @Param("taskName") String taskName, @Param("infoNum") int infoNum);
}
