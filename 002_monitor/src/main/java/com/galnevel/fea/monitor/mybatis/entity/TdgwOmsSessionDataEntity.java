/*
 * Records one metric sample for a tdgw OMS session (platform, pbu, state, omsId, plus send,
 * receive, order, execution-report, response and reject counters), tagged with the caller's alias
 * and collection time. The message constructor copies each value unchanged from
 * TdgwOmsSessionMetricP. The no-argument constructor leaves strings null and counters 0. Getters
 * are the only access path, as the class has no setters.
 */
package com.galnevel.fea.monitor.mybatis.entity;

import com.galnevel.fea.monitor.protobuf.TdgwOmsSessionMetricP;

public class TdgwOmsSessionDataEntity {

    /**
     * Marked transient; no constructor here assigns it, so getId returns 0 on objects built here.
     */
    private transient int id;

    private String        aliasName;                 // 别名
    private String        dataTime;                  // 采集时间

    private String        platform;
    private String        pbu;
    private String        state;
    private String        omsId;
    private long          sendPkgCnt;
    private long          sendPkgTps;
    private long          receivePkgCnt;
    private long          receivePkgTps;
    private long          orderCnt;
    private long          execRptCnt;
    private long          generalRespCnt;
    private long          orderRejectCnt;

    public TdgwOmsSessionDataEntity() {
        // do nothing
    }

    /**
     * aliasName and dataTime come from the caller rather than the message; a null
     * omsSessionMetricP throws NullPointerException at its first getter call.
     */
    public TdgwOmsSessionDataEntity(
            final String aliasName,
            final String dataTime,
            final TdgwOmsSessionMetricP omsSessionMetricP) {

        this.aliasName = aliasName;
        this.dataTime = dataTime;
        this.platform = omsSessionMetricP.getPlatform();
        this.pbu = omsSessionMetricP.getPbu();
        this.state = omsSessionMetricP.getState();
        this.omsId = omsSessionMetricP.getOmsId();
        // Cnt and Tps values are copied as-is; none is derived from another here, so any relation
        // between them depends only on what the message carries.
        this.sendPkgCnt = omsSessionMetricP.getSendPkgCnt();
        this.sendPkgTps = omsSessionMetricP.getSendPkgTps();
        this.receivePkgCnt = omsSessionMetricP.getReceivePkgCnt();
        this.receivePkgTps = omsSessionMetricP.getReceivePkgTps();
        this.orderCnt = omsSessionMetricP.getOrderCnt();
        this.execRptCnt = omsSessionMetricP.getExecRptCnt();
        this.generalRespCnt = omsSessionMetricP.getGeneralRespCnt();
        this.orderRejectCnt = omsSessionMetricP.getOrderRejectCnt();
    }

    // @formatter:off
    /** Getter */
    public int getId() { return id; }
    public String getAliasName() { return aliasName; }
    public String getDataTime() { return dataTime; }

    public String getPlatform() { return platform; }
    public String getPbu() { return pbu; }
    public String getState() { return state; }
    public String getOmsId() { return omsId; }
    public long getSendPkgCnt() { return sendPkgCnt; }
    public long getSendPkgTps() { return sendPkgTps; }
    public long getReceivePkgCnt() { return receivePkgCnt; }
    public long getReceivePkgTps() { return receivePkgTps; }
    public long getOrderCnt() { return orderCnt; }
    public long getExecRptCnt() { return execRptCnt; }
    public long getGeneralRespCnt() { return generalRespCnt; }
    public long getOrderRejectCnt() { return orderRejectCnt; }

    // @formatter:on
}
