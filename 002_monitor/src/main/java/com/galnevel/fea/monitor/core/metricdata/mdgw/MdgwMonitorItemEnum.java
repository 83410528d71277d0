/*
 * Maps the market-data gateway's task names to monitor items and turns a requested list of task
 * names into the protobuf metric descriptors to collect. generateMetrics starts the list with the
 * static-info descriptor. It then resolves each name through a lazily built name-to-item map and
 * lets each resolved item append its own run-time descriptor and the shared task-output
 * descriptor. Names that resolve to nothing are logged and skipped.
 */
package com.galnevel.fea.monitor.core.metricdata.mdgw;

import com.galnevel.fea.monitor.protobuf.Login;
import com.galnevel.fea.monitor.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @Description 行情平台监控项枚举值
 */
public enum MdgwMonitorItemEnum {

    MARKET_DATA_TASK("marketDataTask", "行情任务") {
        @Override
        void appendMetric(List<Login.MetricP> metricSet) {
            metricSet.add(MdgwPeriodMetricEnum.MD_METRIC.buildMetricP(getTaskName()));
            metricSet.add(MdgwPeriodMetricEnum.TASK_OUTPUT_METRIC.buildMetricP(getTaskName()));
        }
    },
    FILE_TASK("fileTask", "文件任务") {
        @Override
        void appendMetric(List<Login.MetricP> metricSet) {
            metricSet.add(MdgwPeriodMetricEnum.FILE_METRIC.buildMetricP(getTaskName()));
            metricSet.add(MdgwPeriodMetricEnum.TASK_OUTPUT_METRIC.buildMetricP(getTaskName()));
        }
    },
    FORWARD_TASK("forwardTask", "转发任务") {
        @Override
        void appendMetric(List<Login.MetricP> metricSet) {
            metricSet.add(MdgwPeriodMetricEnum.FORWARD_METRIC.buildMetricP(getTaskName()));
            metricSet.add(MdgwPeriodMetricEnum.TASK_OUTPUT_METRIC.buildMetricP(getTaskName()));
        }
    };

    private static final Logger LOGGER = LogManager.getLogger(MdgwMonitorItemEnum.class);

    /**
     * Each constant adds exactly two descriptors, its own run-time metric and then
     * TASK_OUTPUT_METRIC, both tagged with the constant's task name as monitor type.
     */
    abstract void appendMetric(List<Login.MetricP> metricSet);

    private final String taskName;
    private final String taskNameCn;

    MdgwMonitorItemEnum(String taskName, String taskNameCn) {
        this.taskName = taskName;
        this.taskNameCn = taskNameCn;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskNameCn() {
        return taskNameCn;
    }

    /**
     * Exact, case-sensitive match against the three task names; a null item gives false because
     * equals on a non-null name returns false for null.
     */
    public static boolean legalTaskName(String item) {
        return MARKET_DATA_TASK.getTaskName().equals(item)
            || FILE_TASK.getTaskName().equals(item)
            || FORWARD_TASK.getTaskName().equals(item);
    }

    public static MdgwMonitorItemEnum getItemByTaskName(String taskName) {
        if (CommonUtil.emptyCheck(taskName)) {
            return null;
        }
        return MdgwMonitorItemEnumHold.monitorItemMap.get(taskName);
    }


    /**
     * Example: ["fileTask", "bogus"] yields STATIC_INFO with monitor type "", then FILE_METRIC and
     * TASK_OUTPUT_METRIC for "fileTask", while "bogus" is logged, giving three descriptors; a
     * repeated name adds its two descriptors again.
     */
    public static List<Login.MetricP> generateMetrics(List<String> taskNameList) {
        // When the list counts as empty, no descriptors are returned at all, not even the
        // static-info one.
        if (CommonUtil.emptyCheck(taskNameList)) {
            return new ArrayList<>();
        }
        List<Login.MetricP> metricSet = new ArrayList<>();
        //追加静态数据指标
        metricSet.add(MdgwPeriodMetricEnum.STATIC_INFO.buildMetricP(""));

        for (String taskName : taskNameList) {
            MdgwMonitorItemEnum itemEnum = getItemByTaskName(taskName);
            if (null == itemEnum) {
                LOGGER.warn("not found taskName {}", taskName);
                continue;
            }
            //采集项追加监控指标
            itemEnum.appendMetric(metricSet);
        }
        return metricSet;
    }

    public static List<String> getMdgwItems() {
        List<String> itemList = new ArrayList<>();
        for (MdgwMonitorItemEnum item : MdgwMonitorItemEnum.values()) {
            itemList.add(item.getTaskName());
        }
        return itemList;
    }

    /**
     * The holder's static block runs on the holder's first use, so the map is built once, lazily,
     * after every constant exists; each task name is distinct, so each constant gets its own
     * entry.
     */
    private static class MdgwMonitorItemEnumHold {
        private static Map<String, MdgwMonitorItemEnum> monitorItemMap;

        static {
            monitorItemMap = new HashMap<>(MdgwMonitorItemEnum.values().length);
            for (MdgwMonitorItemEnum monitorItem : MdgwMonitorItemEnum.values()) {
                monitorItemMap.put(monitorItem.getTaskName(), monitorItem);
            }
        }
    }
}
