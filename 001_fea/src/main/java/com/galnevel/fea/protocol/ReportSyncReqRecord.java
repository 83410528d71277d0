/*
 * Immutable holder for a report resend request: a set ID and the report index to synchronise, both
 * fixed at construction.
 */
package com.galnevel.fea.protocol;

public class ReportSyncReqRecord {

    private int setID;

    /** 想要同步的索引 */
    private long reportIndex;

    public ReportSyncReqRecord(int setID, long reportIndex) {
        this.setID = setID;
        this.reportIndex = reportIndex;
    }

    public int getSetID() {
        return setID;
    }

    public long getReportIndex() {
        return reportIndex;
    }
}
