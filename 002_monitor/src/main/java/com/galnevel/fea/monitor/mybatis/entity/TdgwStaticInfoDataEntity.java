/*
 * Holds one snapshot of a tdgw node's static information (its version and the certificate type,
 * algorithm, identifier, expiry date and remaining days) with the caller's alias and collection
 * time. The message constructor copies the six values from TdgwStaticInfoP unchanged. The
 * no-argument constructor leaves strings null and certRemainingDay at 0.
 */
package com.galnevel.fea.monitor.mybatis.entity;

import com.galnevel.fea.monitor.protobuf.TdgwStaticInfoP;

public class TdgwStaticInfoDataEntity {

    /**
     * Marked transient; no constructor here assigns it, so getId returns 0 on objects built here.
     */
    private transient int id;

    private String        aliasName;             // 别名
    private String        dataTime;              // 采集时间

    private String        tdgwVersion;
    private String        certType;
    private String        certAlgorithm;
    private String        certIdentifier;
    private String        certExpiryDate;
    /**
     * Copied from the message, not computed from certExpiryDate here.
     */
    private int           certRemainingDay;

    public TdgwStaticInfoDataEntity() {
        // do nothing
    }

    /**
     * aliasName and dataTime come from the caller, not from tdgwStaticInfoP; a null message throws
     * NullPointerException at its first getter call.
     */
    public TdgwStaticInfoDataEntity(final String aliasName,
                                    final String dataTime,
                                    final TdgwStaticInfoP tdgwStaticInfoP) {
        this.aliasName = aliasName;
        this.dataTime = dataTime;
        this.tdgwVersion = tdgwStaticInfoP.getTdgwVersion();
        this.certType = tdgwStaticInfoP.getCertType();
        this.certAlgorithm = tdgwStaticInfoP.getCertAlgorithm();
        this.certIdentifier = tdgwStaticInfoP.getCertIdentifier();
        this.certExpiryDate = tdgwStaticInfoP.getCertExpiryDate();
        this.certRemainingDay = tdgwStaticInfoP.getCertRemainingDay();
    }

    // @formatter:off
    /** Getter */
    public int getId() { return id; }
    public String getAliasName() { return aliasName; }
    public String getDataTime() { return dataTime; }

    public String getTdgwVersion() { return tdgwVersion; }
    public String getCertType() { return certType; }
    public String getCertAlgorithm() { return certAlgorithm; }
    public String getCertIdentifier() { return certIdentifier; }
    public String getCertExpiryDate() { return certExpiryDate; }
    public int getCertRemainingDay() { return certRemainingDay; }

    // @formatter:on
}
