/*
 * Holds one gateway node as flat strings and ints, built either empty by the no-argument
 * constructor or copied from a GatewayNodeVo. The copying constructor turns the VO's type enum
 * into its type string and folds the item list into one string; every other field is copied
 * unchanged. The class has no setters, so a built entity keeps the values it was given.
 */
package com.galnevel.fea.monitor.mybatis.entity;

import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.vertx.vo.GatewayNodeVo;

/**
 * Row of the gateway node table. The gateway type is kept as its plain name, TDGW or MDGW, and
 * the items joined with commas.
 */
public class GatewayNodeEntity {

    private String        gatewayType;
    private String        aliasName;
    private String        ip;
    private int           port;
    /**
     * 0 for manual and 1 for timing, the two values MonitorTypeEnum defines.
     */
    private int           monitorType;
    private String        beginHour;
    private String        beginMinute;
    private String        endHour;
    private String        endMinute;
    private String        items;
    private String        createTime;
    private String        updateTime;

    public GatewayNodeEntity() {
        // do nothing
    }

    public GatewayNodeEntity(final GatewayNodeVo gatewayNodeVo) {
        // Throws NullPointerException if the VO carries no gateway type.
        this.gatewayType = gatewayNodeVo.getGatewayType().getType();
        this.aliasName = gatewayNodeVo.getAliasName();
        this.ip = gatewayNodeVo.getIp();
        this.port = gatewayNodeVo.getPort();
        this.monitorType = gatewayNodeVo.getMonitorType();
        this.beginHour = gatewayNodeVo.getBeginHour();
        this.beginMinute = gatewayNodeVo.getBeginMinute();
        this.endHour = gatewayNodeVo.getEndHour();
        this.endMinute = gatewayNodeVo.getEndMinute();
        this.items = CommonUtil.joinStrWithComma(gatewayNodeVo.getItemList());
        // Both times are copied from the VO rather than stamped here, unlike UserEntity, which
        // sets them to the current time when it is built.
        this.createTime = gatewayNodeVo.getCreateTime();
        this.updateTime = gatewayNodeVo.getUpdateTime();
    }

    // @formatter:off
    /** Getter */
    public String getGatewayType() { return gatewayType; }
    public String getAliasName() { return aliasName; }
    public String getIp() { return ip; }
    public int getPort() { return port; }
    public int getMonitorType() { return monitorType; }
    public String getBeginHour() { return beginHour; }
    public String getBeginMinute() { return beginMinute; }
    public String getEndHour() { return endHour; }
    public String getEndMinute() { return endMinute; }
    public String getItems() { return items; }
    public String getCreateTime() { return createTime; }
    public String getUpdateTime() { return updateTime; }
    // @formatter:on
}
