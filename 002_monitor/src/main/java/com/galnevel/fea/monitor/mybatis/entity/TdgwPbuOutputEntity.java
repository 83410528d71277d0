/*
 * Holds one output entry for a tdgw pbu (platform, pbu, happen time, level and info) with the
 * caller's alias and collection time. The message constructor copies the five fields from
 * TdgwPbuOutputP unchanged, while the no-argument constructor leaves them null.
 */
package com.galnevel.fea.monitor.mybatis.entity;

import com.galnevel.fea.monitor.protobuf.TdgwPbuOutputP;

public class TdgwPbuOutputEntity {

    /**
     * Marked transient and never set by these constructors, so getId returns 0 on objects built
     * here.
     */
    private transient int id;

    private String        aliasName;                            // 别名
    private String        dataTime;                             // 采集时间

    private String        platform;
    private String        pbu;
    private String        happenTime;
    private String        level;
    private String        info;

    public TdgwPbuOutputEntity() {
        // do nothing
    }

    /**
     * happenTime comes from the message and is kept apart from the caller-supplied dataTime.
     */
    public TdgwPbuOutputEntity(final String aliasName, final String dataTime,
                               final TdgwPbuOutputP tdgwPbuOutputP) {
        this.aliasName = aliasName;
        this.dataTime = dataTime;
        this.platform = tdgwPbuOutputP.getPlatform();
        this.pbu = tdgwPbuOutputP.getPbu();
        this.happenTime = tdgwPbuOutputP.getHappenTime();
        this.level = tdgwPbuOutputP.getLevel();
        this.info = tdgwPbuOutputP.getInfo();
    }

    // @formatter:off
    /** Getter */
    public int getId() { return id; }
    public String getAliasName() { return aliasName; }
    public String getDataTime() { return dataTime; }

    public String getPlatform() { return platform; }
    public String getPbu() { return pbu; }
    public String getHappenTime() { return happenTime; }
    public String getLevel() { return level; }
    public String getInfo() { return info; }

    // @formatter:on
}
