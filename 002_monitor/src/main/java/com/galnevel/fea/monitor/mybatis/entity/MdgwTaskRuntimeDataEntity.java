/*
 * Flattens one runtime metric sample of an mdgw task into a single row shape, whichever of three
 * message types produced it: MdgwMdTaskRunMetricP, MdgwForwardTaskRunMetricP or
 * MdgwFileTaskRunMetricP, each with its own constructor. All three copy the shared queue, package
 * and address values and join that message's type list into successSubTypes. Only the Md
 * constructor fills mdFileProcessTps and the VSS list, only the forward one fills forwardPkgNum,
 * and the file one leaves vssId unset. Fields a constructor skips keep Java defaults, so a 0 or
 * null must be read according to which constructor built the row.
 */
package com.galnevel.fea.monitor.mybatis.entity;

import com.galnevel.fea.monitor.protobuf.MdgwFileTaskRunMetricP;
import com.galnevel.fea.monitor.protobuf.MdgwForwardTaskRunMetricP;
import com.galnevel.fea.monitor.protobuf.MdgwMdTaskRunMetricP;
import com.galnevel.fea.monitor.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class MdgwTaskRuntimeDataEntity {

    /**
     * Marked transient; no constructor here assigns it, so it stays 0 on objects built here.
     */
    private transient int id;

    private String        aliasName;                                         // 别名
    private String        dataTime;                                          // 采集时间

    private String        envNum;
    private String        taskName;
    private String        taskState;
    private int           queuePendingNum;
    private int           queueRejectNum;
    private long          receivePkgNum;
    private long          receivePkgTps;
    private long          lossPkgNum;
    /**
     * Kept as the message's String, not computed from lossPkgNum and receivePkgNum here.
     */
    private String        lossPkgRate;
    private long          mdFileProcessTps;
    private long          processPkgTps;
    private long          forwardPkgNum;
    /**
     * Filled from a different repeated field per constructor: getSecurityTypeList for Md tasks,
     * getForwardTypeList for forward tasks and getFileTypeList for file tasks, each passed through
     * CommonUtil.joinStrWithComma.
     */
    private String        successSubTypes;
    private String        serverAddress;

    private String        vssId;
    /**
     * Only the Md constructor builds this list; the forward and file constructors leave it null,
     * so getVssList returns null for those rows.
     */
    private List<VssInfo> vssList;
    /**
     * Text from CommonUtil.toJson, produced once at construction; later changes made through the
     * list returned by getVssList do not update it.
     */
    private String        vssListDb;

    public MdgwTaskRuntimeDataEntity() {
        // do nothing
    }

    /**
     * Sets every shared field plus mdFileProcessTps, vssId and the VSS list; forwardPkgNum stays
     * 0.
     */
    public MdgwTaskRuntimeDataEntity(final String aliasName,
                                     final String dataTime,
                                     final MdgwMdTaskRunMetricP mdTaskRunMetricP) {

        this.aliasName = aliasName;
        this.dataTime = dataTime;
        this.envNum = mdTaskRunMetricP.getEnvNum();
        this.taskName = mdTaskRunMetricP.getTaskName();
        this.taskState = mdTaskRunMetricP.getTaskState();
        this.queuePendingNum = mdTaskRunMetricP.getQueuePendingNum();
        this.queueRejectNum = mdTaskRunMetricP.getQueueRejectNum();
        this.receivePkgNum = mdTaskRunMetricP.getReceivePkgNum();
        this.receivePkgTps = mdTaskRunMetricP.getReceivePkgTps();
        this.lossPkgNum = mdTaskRunMetricP.getLossPkgNum();
        this.lossPkgRate = mdTaskRunMetricP.getLossPkgRate();
        this.mdFileProcessTps = mdTaskRunMetricP.getMdFileProcessTps();
        this.processPkgTps = mdTaskRunMetricP.getProcessPkgTps();
        this.successSubTypes = CommonUtil.joinStrWithComma(mdTaskRunMetricP
                .getSecurityTypeList());
        this.serverAddress = mdTaskRunMetricP.getServerAddress();

        this.vssId = mdTaskRunMetricP.getVssId();
        // A new list is created even when getVssInfoList is empty, so vssList is never null on
        // this path; each VssInfoP becomes one VssInfo in message order, e.g. two entries give a
        // two-element list.
        this.vssList = new ArrayList<>();
        for (final MdgwMdTaskRunMetricP.VssInfoP vssInfoP : mdTaskRunMetricP.getVssInfoList()) {
            this.vssList.add(new VssInfo(vssInfoP.getCompId(), vssInfoP
                    .getAddr(), vssInfoP.getSendTps()));
        }
        // Must run after the loop so the serialized text contains every VssInfo just added.
        this.vssListDb = CommonUtil.toJson(this.vssList);
    }

    /**
     * Like the Md constructor, but records forwardPkgNum and the forward type list;
     * mdFileProcessTps stays 0 and vssList and vssListDb stay null.
     */
    public MdgwTaskRuntimeDataEntity(
            final String aliasName,
            final String dataTime,
            final MdgwForwardTaskRunMetricP forwardTaskRunMetricP) {
        this.aliasName = aliasName;
        this.dataTime = dataTime;
        this.envNum = forwardTaskRunMetricP.getEnvNum();
        this.taskName = forwardTaskRunMetricP.getTaskName();
        this.taskState = forwardTaskRunMetricP.getTaskState();
        this.queuePendingNum = forwardTaskRunMetricP.getQueuePendingNum();
        this.queueRejectNum = forwardTaskRunMetricP.getQueueRejectNum();
        this.receivePkgNum = forwardTaskRunMetricP.getReceivePkgNum();
        this.receivePkgTps = forwardTaskRunMetricP.getReceivePkgTps();
        this.lossPkgNum = forwardTaskRunMetricP.getLossPkgNum();
        this.lossPkgRate = forwardTaskRunMetricP.getLossPkgRate();
        this.processPkgTps = forwardTaskRunMetricP.getProcessPkgTps();
        this.forwardPkgNum = forwardTaskRunMetricP.getForwardPkgNum();
        this.successSubTypes = CommonUtil.joinStrWithComma(forwardTaskRunMetricP
                .getForwardTypeList());
        this.serverAddress = forwardTaskRunMetricP.getServerAddress();
        this.vssId = forwardTaskRunMetricP.getVssId();
    }

    /** 构造函数 - 文件任务运行监控指标 */
    public MdgwTaskRuntimeDataEntity(
            final String aliasName,
            final String dataTime,
            final MdgwFileTaskRunMetricP fileTaskRunMetricP) {

        // Sets only the shared fields; vssId, vssList, vssListDb, mdFileProcessTps and
        // forwardPkgNum keep their defaults of null or 0.
        this.aliasName = aliasName;
        this.dataTime = dataTime;
        this.envNum = fileTaskRunMetricP.getEnvNum();
        this.taskName = fileTaskRunMetricP.getTaskName();
        this.taskState = fileTaskRunMetricP.getTaskState();
        this.queuePendingNum = fileTaskRunMetricP.getQueuePendingNum();
        this.queueRejectNum = fileTaskRunMetricP.getQueueRejectNum();
        this.receivePkgNum = fileTaskRunMetricP.getReceivePkgNum();
        this.receivePkgTps = fileTaskRunMetricP.getReceivePkgTps();
        this.lossPkgNum = fileTaskRunMetricP.getLossPkgNum();
        this.lossPkgRate = fileTaskRunMetricP.getLossPkgRate();
        this.processPkgTps = fileTaskRunMetricP.getProcessPkgTps();
        this.successSubTypes = CommonUtil.joinStrWithComma(fileTaskRunMetricP
                .getFileTypeList());
        this.serverAddress = fileTaskRunMetricP.getServerAddress();
    }

    // @formatter:off
    /** Getter */
    public String getAliasName() { return aliasName; }
    public String getDataTime() { return dataTime; }

    public String getEnvNum() { return envNum; }
    public String getTaskName() { return taskName; }
    public String getTaskState() { return taskState; }
    public int getQueuePendingNum() { return queuePendingNum; }
    public int getQueueRejectNum() { return queueRejectNum; }
    public long getReceivePkgNum() { return receivePkgNum; }
    public long getReceivePkgTps() { return receivePkgTps; }
    public long getLossPkgNum() { return lossPkgNum; }
    public String getLossPkgRate() { return lossPkgRate; }
    public long getMdFileProcessTps() { return mdFileProcessTps; }
    public long getProcessPkgTps() { return processPkgTps; }
    public long getForwardPkgNum() { return forwardPkgNum; }
    public String getSuccessSubTypes() { return successSubTypes; }
    public String getServerAddress() { return serverAddress; }

    public String getVssId() { return vssId; }
    public List<VssInfo> getVssList() { return vssList; }

    // @formatter:on

    private class VssInfo {

        /**
         * One VSS entry, copied unchanged by the Md constructor from an
         * MdgwMdTaskRunMetricP.VssInfoP.
         */
        String compId;
        String addr;
        long   sendTps;

        private VssInfo(final String compId, final String addr,
                        final long sendTps) {
            this.compId = compId;
            this.addr = addr;
            this.sendTps = sendTps;
        }

        private String getCompId() {
            return compId;
        }

        private String getAddr() {
            return addr;
        }

        private long getSendTps() {
            return sendTps;
        }
    }

}
