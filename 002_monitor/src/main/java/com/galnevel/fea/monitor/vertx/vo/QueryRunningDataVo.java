/*
 * Holds the criteria of a running-data query, filled through its setters: gateway type, item,
 * alias name and a begin/end time pair. verifyValid is the only check on them.
 */
package com.galnevel.fea.monitor.vertx.vo;

import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.utils.CommonUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QueryRunningDataVo {
    private static final Logger LOGGER = LogManager.getLogger(QueryRunningDataVo.class);

    private GatewayTypeEnum gatewayType;
    private String item;
    private String aliasName;
    private String beginTime;
    private String endTime;

    /**
     * Passes only when aliasName and item are both non-empty by CommonUtil.emptyCheck and
     * gatewayType is not null. beginTime and endTime are not examined, so a query with both times
     * null still passes.
     */
    public boolean verifyValid() {
        if (CommonUtil.emptyCheck(aliasName, item) || null == gatewayType) {
            LOGGER.warn("aliasName {} item {} gatewayType {} ", aliasName, item, gatewayType);
            return false;
        }
        return true;
    }

    public GatewayTypeEnum getGatewayType() {
        return gatewayType;
    }

    public void setGatewayType(GatewayTypeEnum gatewayType) {
        this.gatewayType = gatewayType;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
