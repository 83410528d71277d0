/*
 * Builds a shared lookup from each MdgwMonitorItemEnum constant's task name to its getTaskNameCn
 * value, once and lazily: the holder class creates the single instance only when getInstance is
 * first called.
 */
package com.galnevel.fea.monitor.vertx.vo;

import com.galnevel.fea.monitor.core.metricdata.mdgw.MdgwMonitorItemEnum;

import java.util.HashMap;
import java.util.Map;

public class AppQuotaVo {
    private Map<String, String> mdgwTaskNameCnMap = new HashMap<>();

    /**
     * If two constants share a task name, the one later in values() order overwrites the earlier
     * entry.
     */
    private AppQuotaVo() {
        for (MdgwMonitorItemEnum mdgwMonitorItemEnum : MdgwMonitorItemEnum.values()) {
            mdgwTaskNameCnMap.put(mdgwMonitorItemEnum.getTaskName(), mdgwMonitorItemEnum.getTaskNameCn());
        }
    }

    public static AppQuotaVo getInstance() {
        return AppQuotaHolder.INSTANCE;
    }

    private static class AppQuotaHolder {
        private static AppQuotaVo INSTANCE = new AppQuotaVo();
    }

    public Map<String, String> getMdgwTaskNameCnMap() {
        return mdgwTaskNameCnMap;
    }
}
