package com.galnevel.fea.monitor.mybatis.dao;

import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.mybatis.entity.GatewayNodeEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * description: 网关节点表映射接口
 */
public interface GatewayNodeMapper {
    /**
     * description: 数据库是否存在本表
     *
     * @return 1：已存在； 0：不存在
     */
    int existSqliteTable();

    /**
     * CreateTable calls this only after existSqliteTable returned 0.
     */
    int createNewTable();

    int count();

    /**
     * A node is identified by the pair gatewayType and aliasName. Delete uses the same pair.
     */
    GatewayNodeEntity findGatewayInfo(@Param("gatewayType") String gatewayType, @Param("aliasName") String aliasName);

    /**
     * description: 新增一个网关节点
     *
     * @param ge 网关节点
     * @return 成功插入的条数，应为1.
     */
    int addGatewayInfo(GatewayNodeEntity ge);

    int deleteGatewayInfo(@Param("gatewayType") String gatewayType, @Param("aliasName") String aliasName);

    /**
     * The entity is passed whole, so the mapping decides which fields form the match key.
     */
    int updateGatewayInfo(GatewayNodeEntity ge);

    /**
     * @return 所有的网关
     */
    List<GatewayNodeEntity> searchAllGateway();

    /**
     * description: 根据网关类型返回节点数目
     *
     * @param gatewayType 网关类型
     * @return 节点数目，未找到则为0，
     */
    int getGatewayNodeNum(GatewayTypeEnum gatewayType);

    /**
     * description: 获取指定类型的top node
     *
     * @param gatewayType 网关类型
     * @param maxNum 网关返回个数
     * @return 数据表中的对应 top node
     */
    List<GatewayNodeEntity> searchTopNode(@Param("gatewayType") GatewayTypeEnum gatewayType,
            @Param("maxNum") int maxNum);
}
