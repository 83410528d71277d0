/*
 * Holds one snapshot of an mdgw node's static information (its versions, certificate details and
 * VSS transport type), tagged with the alias and collection time the caller supplies. The message
 * constructor copies each of these values straight from an MdgwStaticInfoP. The no-argument
 * constructor leaves every field at its Java default, null for strings and 0 for ints. Getters are
 * the only read path, as the class has no setters.
 */
package com.galnevel.fea.monitor.mybatis.entity;

import com.galnevel.fea.monitor.protobuf.MdgwStaticInfoP;

public class MdgwStaticInfoDataEntity {

    /**
     * Marked transient; no constructor here assigns it, so getId returns 0 on objects built here.
     */
    private transient int id;

    private String        aliasName;                  // 别名
    private String        dataTime;                   // 采集时间

    private String        mdgwVersion;                  // mdgw 版本
    private String        upgradeMdgwVersion;           // mdgw 待升级版本
    private String        lowestVssPrtclVersion;        // vss 兼容的
    private String        certIdentifier;               // 证书标识
    private String        certType;                     // 证书类型
    private String        certAlgorithm;                // 证书算法
    private String        certExpiryDate;               // 证书到期日
    private int           certRemainingDay;             // 证书剩余天数
    private String        transportType;                // vss 连接模式

    public MdgwStaticInfoDataEntity() {
        // do nothing
    }

    /**
     * aliasName and dataTime come from the caller, not the message; a null mdgwStaticInfoP throws
     * NullPointerException at its first getter call.
     */
    public MdgwStaticInfoDataEntity(final String aliasName,
                                    final String dataTime,
                                    final MdgwStaticInfoP mdgwStaticInfoP) {
        this.aliasName = aliasName;
        this.dataTime = dataTime;
        this.mdgwVersion = mdgwStaticInfoP.getMdgwVersion();
        this.upgradeMdgwVersion = mdgwStaticInfoP.getUpgradeMdgwVersion();
        this.lowestVssPrtclVersion = mdgwStaticInfoP.getLowestVssPrtclVersion();
        this.certIdentifier = mdgwStaticInfoP.getCertIdentifier();
        this.certType = mdgwStaticInfoP.getCertType();
        this.certAlgorithm = mdgwStaticInfoP.getCertAlgorithm();
        this.certExpiryDate = mdgwStaticInfoP.getCertExpiryDate();
        // Copied as-is from the message rather than computed from certExpiryDate here.
        this.certRemainingDay = mdgwStaticInfoP.getCertRemainingDay();
        this.transportType = mdgwStaticInfoP.getTransportType();
    }

    // @formatter:off
    /** Getter */
    public int getId() { return id; }
    public String getAliasName() { return aliasName; }
    public String getDataTime() { return dataTime; }

    public String getMdgwVersion() { return mdgwVersion; }
    public String getUpgradeMdgwVersion() { return upgradeMdgwVersion; }
    public String getLowestVssPrtclVersion() { return lowestVssPrtclVersion; }
    public String getCertIdentifier() { return certIdentifier; }
    public String getCertType() { return certType; }
    public String getCertAlgorithm() { return certAlgorithm; }
    public String getCertExpiryDate() { return certExpiryDate; }
    public int getCertRemainingDay() { return certRemainingDay; }
    public String getTransportType() { return transportType; }

    // @formatter:on
}
