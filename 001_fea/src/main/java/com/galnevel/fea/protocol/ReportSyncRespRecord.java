/*
 * Immutable result of a report resend request, fixed at construction: the set ID, the requested
 * report index, the server's highest report index, a rejection code and a text message.
 */
package com.galnevel.fea.protocol;

public class ReportSyncRespRecord {

    private int setID;

    /** 想要同步的索引 */
    private long reportIndex;

    /** 服务端拥有最大的ReportIndex */
    private long maxReportIndex;

    /** 表示本次回报补发被拒绝
     * 0-接受补发请求
     * 1-已订阅回报, 不需要再同步回报数据
     * 2-ReportSeq非法. 该值未处于1至MaxReportIndex
     * 3-OMS种类不匹配.
     * 4-服务超载, 拒绝补发请求
     */
    private int rejReason;

    /** ValuesText类型错误信息 */
    private String text;

    /**
     * No checks are made here: rejReason is stored as given, even outside the listed codes, and
     * text may be null.
     */
    public ReportSyncRespRecord(int setID, long reportIndex, long maxReportIndex, int rejReason, String text) {
        this.setID = setID;
        this.reportIndex = reportIndex;
        this.maxReportIndex = maxReportIndex;
        this.rejReason = rejReason;
        this.text = text;
    }

    public int getSetID() {
        return setID;
    }

    public long getReportIndex() {
        return reportIndex;
    }

    public long getMaxReportIndex() {
        return maxReportIndex;
    }

    public int getRejReason() {
        return rejReason;
    }

    public String getText() {
        return text;
    }
}
