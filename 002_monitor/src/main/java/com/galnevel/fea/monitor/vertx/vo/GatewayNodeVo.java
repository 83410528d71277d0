/*
 * Carries one monitored gateway node between the stored GatewayNodeEntity and callers, and decides
 * whether its settings can be accepted. The entity constructor copies the row and converts two
 * stored text fields: the gateway type and the item list. verifyValid then checks the settings in
 * three stages, stopping at the first failure and logging a warning: the basic fields, then the
 * time window for timing monitors, then each item against the enum of its gateway type.
 */
package com.galnevel.fea.monitor.vertx.vo;

import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.core.MonitorTypeEnum;
import com.galnevel.fea.monitor.core.metricdata.mdgw.MdgwMonitorItemEnum;
import com.galnevel.fea.monitor.core.metricdata.tdgw.TdgwMonitorItemEnum;
import com.galnevel.fea.monitor.mybatis.entity.GatewayNodeEntity;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.utils.IpAndPortRegex;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GatewayNodeVo {
    private static final Logger LOGGER = LogManager.getLogger(GatewayNodeVo.class);
    private GatewayTypeEnum gatewayType;
    private String aliasName;
    private String ip;
    private int port;
    private int monitorType;
    private String beginHour;
    private String beginMinute;
    private String endHour;
    private String endMinute;
    private List<String> items;
    private String createTime;
    private String updateTime;

    public GatewayNodeVo() {
    }

    /**
     * The gateway type is decoded with CommonUtil.fromJson into a GatewayTypeEnum, and the items
     * string is turned into a list by CommonUtil.splitStrWithComma. All other fields are copied
     * unchanged.
     */
    public GatewayNodeVo(GatewayNodeEntity gatewayNodeEntity) {
        gatewayType = CommonUtil.fromJson(gatewayNodeEntity.getGatewayType(), GatewayTypeEnum.class);
        aliasName = gatewayNodeEntity.getAliasName();
        ip = gatewayNodeEntity.getIp();
        port = gatewayNodeEntity.getPort();
        monitorType = gatewayNodeEntity.getMonitorType();
        beginHour = gatewayNodeEntity.getBeginHour();
        beginMinute = gatewayNodeEntity.getBeginMinute();
        endHour = gatewayNodeEntity.getEndHour();
        endMinute = gatewayNodeEntity.getEndMinute();
        items = CommonUtil.splitStrWithComma(gatewayNodeEntity.getItems());
        createTime = gatewayNodeEntity.getCreateTime();
        updateTime = gatewayNodeEntity.getUpdateTime();
    }

    /**
     * The first check rejects a node when any one of these holds: an empty alias, a null type, an
     * illegal IP or port, empty items, or an unknown monitor type. A single warning then logs all
     * of these fields, so the log does not say which one failed.
     */
    public boolean verifyValid() {
        if (CommonUtil.emptyCheck(aliasName) || null == gatewayType || !IpAndPortRegex.legalIp(ip) ||
                !IpAndPortRegex.legalPort(port) || CommonUtil.emptyCheck(items) || !MonitorTypeEnum.legalType(monitorType)) {
            LOGGER.warn("{} gatewayType {} ip {} port {} {} items {}", aliasName, gatewayType, ip, port, monitorType, items);
            return false;
        }
        // The begin and end hour and minute are checked only for timing monitors; for other
        // monitor types they are ignored.
        if (MonitorTypeEnum.isTimingMonitor(monitorType)) {
            if (!CommonUtil.validTimeRegion(beginHour, beginMinute, endHour, endMinute)) {
                LOGGER.warn("{} begin {}:{} end {}:{} invalid.", aliasName, beginHour, beginMinute, endHour, endMinute);
                return false;
            }
        }
        return verifyValidItems();
    }

    /**
     * Returns false at the first illegal item. For example, MDGW with items ["a","b"], where only
     * "a" is a legal task name, logs "b" and fails. A gateway type that is neither MDGW nor TDGW
     * skips both loops, so any items pass.
     */
    private boolean verifyValidItems() {
        if (GatewayTypeEnum.MDGW == gatewayType) {
            for (String item : items) {
                if (!MdgwMonitorItemEnum.legalTaskName(item)) {
                    LOGGER.warn("{} {} items {} invalid", aliasName, gatewayType, item);
                    return false;
                }
            }
        }
        if (GatewayTypeEnum.TDGW == gatewayType) {
            for (String item : items) {
                if (!TdgwMonitorItemEnum.legalPlatform(item)) {
                    LOGGER.warn("{} {} items {} invalid", aliasName, gatewayType, item);
                    return false;
                }
            }
        }
        return true;
    }

    public GatewayTypeEnum getGatewayType() {
        return gatewayType;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getMonitorType() {
        return monitorType;
    }

    public String getBeginHour() {
        return beginHour;
    }

    public String getBeginMinute() {
        return beginMinute;
    }

    public String getEndHour() {
        return endHour;
    }

    public String getEndMinute() {
        return endMinute;
    }

    public List<String> getItemList() {
        return items;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
