/*
 * Holds the latest collected trading-gateway metrics: one static-info entity, plus the newest PBU
 * runtime entity and the newest OMS session entity for each platform key. These are kept in two
 * separate maps, and a later update for the same key overwrites the earlier entry.
 */
package com.galnevel.fea.monitor.core.metricdata.tdgw;

import com.galnevel.fea.monitor.mybatis.entity.TdgwOmsSessionDataEntity;
import com.galnevel.fea.monitor.mybatis.entity.TdgwPbuRuntimeDataEntity;
import com.galnevel.fea.monitor.mybatis.entity.TdgwStaticInfoDataEntity;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description 交易网关采集指标数据
 */
public class TdgwMetricData {

    private TdgwStaticInfoDataEntity staticInfoData;

    /**
     * Keyed by a platform string rather than the enum, so any key is stored; ConcurrentHashMap
     * throws NullPointerException for a null key or value.
     */
    private Map<String, TdgwPbuRuntimeDataEntity> pbuRuntimeDataMap = new ConcurrentHashMap<>();

    private Map<String, TdgwOmsSessionDataEntity> omsSessionDataMap = new ConcurrentHashMap<>();

    public void setStaticInfoData(TdgwStaticInfoDataEntity staticInfoData) {
        this.staticInfoData = staticInfoData;
    }

    public TdgwStaticInfoDataEntity getStaticInfoData() {
        return staticInfoData;
    }

    public void updatePbuRuntimeData(String platform, TdgwPbuRuntimeDataEntity runtimeData) {
        pbuRuntimeDataMap.put(platform, runtimeData);
    }

    /**
     * Live view of the map values; entries put after the call appear in it.
     */
    public Collection<TdgwPbuRuntimeDataEntity> getAllPbuRuntimeData() {
        return pbuRuntimeDataMap.values();
    }

    public void updateOmsSessionData(String platform, TdgwOmsSessionDataEntity omsSessionData) {
        omsSessionDataMap.put(platform, omsSessionData);
    }

    public Collection<TdgwOmsSessionDataEntity> getAllOmsSessionData() {
        return omsSessionDataMap.values();
    }

}
