/*
 * Holds the latest collected market-data gateway metrics: one static-info entity plus one runtime
 * entity per monitor item. A later update for the same item replaces the earlier entity.
 */
package com.galnevel.fea.monitor.core.metricdata.mdgw;

import com.galnevel.fea.monitor.mybatis.entity.MdgwStaticInfoDataEntity;
import com.galnevel.fea.monitor.mybatis.entity.MdgwTaskRuntimeDataEntity;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description 行情平台采集指标数据
 */
public class MdgwMetricData {

    private MdgwStaticInfoDataEntity staticInfoData;

    /**
     * ConcurrentHashMap rejects null keys and values, so updateTaskRuntimeData throws
     * NullPointerException if either argument is null.
     */
    private Map<MdgwMonitorItemEnum, MdgwTaskRuntimeDataEntity> taskRuntimeDataMap = new ConcurrentHashMap<>();

    public void setStaticInfoData(MdgwStaticInfoDataEntity staticInfoData) {
        this.staticInfoData = staticInfoData;
    }

    public MdgwStaticInfoDataEntity getStaticInfoData() {
        return staticInfoData;
    }

    public void updateTaskRuntimeData(MdgwMonitorItemEnum itemName, MdgwTaskRuntimeDataEntity runtimeData) {
        taskRuntimeDataMap.put(itemName, runtimeData);
    }

    /**
     * Returns the map's live values view, so later updates show through it rather than being
     * frozen at call time.
     */
    public Collection<MdgwTaskRuntimeDataEntity> getAllTaskRuntimeData() {
        return taskRuntimeDataMap.values();
    }

    public MdgwTaskRuntimeDataEntity getTaskRuntimeData(MdgwMonitorItemEnum itemName) {
        return taskRuntimeDataMap.get(itemName);
    }
}
