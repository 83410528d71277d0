/*
 * Reads gateway nodes of the MDGW and TDGW types from the manager database, returning at most
 * GATEWAY_MAX_NUM rows of each type. Each call opens one auto-commit session that
 * try-with-resources closes. The per-type counts are read first only so a warning can be logged
 * when a type has more rows than the cap. The returned list holds the MDGW rows followed by the
 * TDGW rows.
 */
package com.galnevel.fea.monitor.mybatis.service;

import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.mybatis.SqlSessionFactoryUtil;
import com.galnevel.fea.monitor.mybatis.dao.GatewayNodeMapper;
import com.galnevel.fea.monitor.mybatis.entity.GatewayNodeEntity;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GatewayNodeService {
    private static final Logger LOGGER = LogManager.getLogger(GatewayNodeService.class);

    /**
     * Cap applied to each type separately; with 60 MDGW rows and 10 TDGW rows, 50 plus 10 rows
     * come back and one warning reports 60.
     */
    private static final int GATEWAY_MAX_NUM = 50;

    private static class GatewayNodeServiceHolder{
        private static final GatewayNodeService INSTANCE = new GatewayNodeService();
    }

    public static GatewayNodeService getInstance(){
        return GatewayNodeServiceHolder.INSTANCE;
    }

    public List<GatewayNodeEntity> searchGatewayFromDB(){
        try(SqlSession sqlSession = SqlSessionFactoryUtil.getManagerSession().openSession(true)) {
            GatewayNodeMapper nodeMapper = sqlSession.getMapper(GatewayNodeMapper.class);
            // 判断MDGW TDGW 网关数量是否超过最大值
            int mdgwGatewayNum = nodeMapper.getGatewayNodeNum(GatewayTypeEnum.MDGW);
            int tdgwGatewayNum = nodeMapper.getGatewayNodeNum(GatewayTypeEnum.TDGW);

            // The TDGW rows are appended to this list, so the list the mapper returns must accept
            // addAll.
            List<GatewayNodeEntity> gatewayNodeList = nodeMapper.searchTopNode(GatewayTypeEnum.MDGW, GATEWAY_MAX_NUM);
            if (mdgwGatewayNum > GATEWAY_MAX_NUM) {
                LOGGER.warn("found {} MDGW gatewayNode ignore exceed it, num limit {}", mdgwGatewayNum, GATEWAY_MAX_NUM);
            }
            gatewayNodeList.addAll(nodeMapper.searchTopNode(GatewayTypeEnum.TDGW, GATEWAY_MAX_NUM));
            if (tdgwGatewayNum > GATEWAY_MAX_NUM) {
                LOGGER.warn("found {} TDGW gatewayNode ignore it, num limit {}", tdgwGatewayNum, GATEWAY_MAX_NUM);
            }
            return gatewayNodeList;
        }
    }
}
