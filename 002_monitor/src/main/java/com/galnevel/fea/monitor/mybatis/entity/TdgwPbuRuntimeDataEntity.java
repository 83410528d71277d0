/*
 * Captures one runtime metric sample of a tdgw pbu, tagged with the caller's alias and collection
 * time. The message constructor copies platform and state strings, package counters, queue depths
 * and throttle and request-size figures from TdgwPbuRunMetricP. It also joins the successful
 * sub-pbu list into one string, and turns the repeated exec-report index entries into
 * ExecRptIndexTuple values that are serialized into a single text field. The no-argument
 * constructor leaves every field at its default, and getters are the only read path.
 */
package com.galnevel.fea.monitor.mybatis.entity;

import com.galnevel.fea.monitor.mybatis.dto.ExecRptIndexTuple;
import com.galnevel.fea.monitor.protobuf.TdgwPbuRunMetricP;
import com.galnevel.fea.monitor.utils.CommonUtil;

import java.util.List;

public class TdgwPbuRuntimeDataEntity {

    /**
     * Marked transient; no constructor here assigns it, so getId returns 0 on objects built here.
     */
    private transient int id;

    private String        aliasName;                       // 别名
    private String        dataTime;                        // 采集时间

    private String        platform;
    private String        envNum;
    private String        pbu;
    private String        state;
    private String        platformState;
    private String        platformDateTime;
    private String        tradeDay;
    private String        upgradeTdgwVersion;              // tdgw 待升级版本
    private String        lowestOmsPrtclVersion;
    /**
     * A single string built by CommonUtil.joinStrWithComma from getSuccessSubPbuList, not a list.
     */
    private String        successSubPbus;
    private long          sendPkgCnt;
    private long          sendPkgTps;
    private long          receivePkgCnt;
    private long          receivePkgTps;
    private String        serverAddress;
    private int           upQueuePendingNum;
    private int           downQueuePendingNum;

    /**
     * These ints are copied straight from the message; peakReqSize is taken as sent, not tracked
     * here as a running maximum of reqSize.
     */
    private int           throttle;
    private int           reqSize;
    private int           maxReqSize;
    private int           suspendAcceptOrderCnt;
    private int           suspendAcceptExecCnt;
    private int           peakReqSize;

    /**
     * Built once in the constructor; an empty exec-report index list still gives the serialized
     * form of an empty list, since toExecRptIndexTupleList never returns null.
     */
    private String        execRptIndexs;                   // ExecRptIndexTuple的JSON格式串

    public TdgwPbuRuntimeDataEntity() {
        // do nothing
    }

    /**
     * Assigns every field except id; a null pbuRunMetricP throws NullPointerException at its first
     * getter call.
     */
    public TdgwPbuRuntimeDataEntity(final String aliasName,
                                    final String dataTime,
                                    final TdgwPbuRunMetricP pbuRunMetricP) {
        this.aliasName = aliasName;
        this.dataTime = dataTime;
        this.platform = pbuRunMetricP.getPlatform();
        this.envNum = pbuRunMetricP.getEnvNum();
        this.pbu = pbuRunMetricP.getPbu();
        this.state = pbuRunMetricP.getState();
        this.platformState = pbuRunMetricP.getPlatformState();
        this.platformDateTime = pbuRunMetricP.getPlatformDateTime();
        this.tradeDay = pbuRunMetricP.getTradeDay();
        this.upgradeTdgwVersion = pbuRunMetricP.getUpgradeTdgwVersion();
        this.lowestOmsPrtclVersion = pbuRunMetricP.getLowestOmsPrtclVersion();
        this.successSubPbus = CommonUtil.joinStrWithComma(pbuRunMetricP
                .getSuccessSubPbuList());
        this.sendPkgCnt = pbuRunMetricP.getSendPkgCnt();
        this.sendPkgTps = pbuRunMetricP.getSendPkgTps();
        this.receivePkgCnt = pbuRunMetricP.getReceivePkgCnt();
        this.receivePkgTps = pbuRunMetricP.getReceivePkgTps();
        this.serverAddress = pbuRunMetricP.getServerAddress();
        this.upQueuePendingNum = pbuRunMetricP.getUpQueuePendingNum();
        this.downQueuePendingNum = pbuRunMetricP.getDownQueuePendingNum();

        this.throttle = pbuRunMetricP.getThrottle();
        this.reqSize = pbuRunMetricP.getReqSize();
        this.maxReqSize = pbuRunMetricP.getMaxReqSize();
        this.suspendAcceptOrderCnt = pbuRunMetricP.getSuspendAcceptOrderCnt();
        this.suspendAcceptExecCnt = pbuRunMetricP.getSuspendAcceptExecCnt();
        this.peakReqSize = pbuRunMetricP.getPeakReqSize();

        // Two steps: protobuf entries become plain tuples of pbu, setId and nextRptIndex, then the
        // list goes to CommonUtil.toJson; e.g. two ExecRptIndexP entries become a two-element list
        // before serialization.
        final List<ExecRptIndexTuple> tupleList = ExecRptIndexTuple
                .toExecRptIndexTupleList(pbuRunMetricP.getExecRptIndexList());
        this.execRptIndexs = CommonUtil.toJson(tupleList);

    }

    // @formatter:off
    /** Getter */
    public int getId() { return id; }
    public String getAliasName() { return aliasName; }
    public String getDataTime() { return dataTime; }

    public String getPlatform() { return platform; }
    public String getEnvNum() { return envNum; }
    public String getPbu() { return pbu; }
    public String getState() { return state; }
    public String getPlatformState() { return platformState; }
    public String getPlatformDateTime() { return platformDateTime; }
    public String getTradeDay() { return tradeDay; }
    public String getUpgradeTdgwVersion() { return upgradeTdgwVersion; }
    public String getLowestOmsPrtclVersion() { return lowestOmsPrtclVersion; }
    public String getSuccessSubPbus() { return successSubPbus; }
    public long getSendPkgCnt() { return sendPkgCnt; }
    public long getSendPkgTps() { return sendPkgTps; }
    public long getReceivePkgCnt() { return receivePkgCnt; }
    public long getReceivePkgTps() { return receivePkgTps; }
    public String getServerAddress() { return serverAddress; }
    public int getUpQueuePendingNum() { return upQueuePendingNum; }
    public int getDownQueuePendingNum() { return downQueuePendingNum; }
    public int getThrottle() { return throttle; }
    public int getReqSize() { return reqSize; }
    public int getMaxReqSize() { return maxReqSize; }
    public int getSuspendAcceptOrderCnt() { return suspendAcceptOrderCnt; }
    public int getSuspendAcceptExecCnt() { return suspendAcceptExecCnt; }
    public int getPeakReqSize() { return peakReqSize; }
    /**
     * Returns the stored text, not a list; callers that need tuples must parse it themselves.
     */
    public String getExecRptIndexs() { return execRptIndexs; }

    // @formatter:on
}
