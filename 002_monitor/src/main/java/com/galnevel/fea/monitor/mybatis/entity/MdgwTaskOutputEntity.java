/*
 * Holds one output entry from an mdgw task (task name, happen time, level and info text) with the
 * caller-supplied alias and collection time. The message constructor copies four fields from
 * MdgwTaskOutputP, while the no-argument constructor leaves strings null.
 */
package com.galnevel.fea.monitor.mybatis.entity;

import com.galnevel.fea.monitor.protobuf.MdgwTaskOutputP;

public class MdgwTaskOutputEntity {

    /**
     * Marked transient and never assigned by these constructors, so getId returns 0 on objects
     * built here.
     */
    private transient int id;

    private String        aliasName;                             // 别名
    private String        dataTime;                              // 采集时间

    private String        taskName;
    private String        happenTime;
    private String        level;
    private String        info;

    public MdgwTaskOutputEntity() {
        // do nothing
    }

    public MdgwTaskOutputEntity(final String aliasName, final String dataTime,
                                final MdgwTaskOutputP mdgwTaskOutputP) {
        this.aliasName = aliasName;
        this.dataTime = dataTime;
        this.taskName = mdgwTaskOutputP.getTaskName();
        this.happenTime = mdgwTaskOutputP.getHappenTime();
        this.level = mdgwTaskOutputP.getLevel();
        this.info = mdgwTaskOutputP.getInfo();
    }

    // @formatter:off
    /** Getter */
    public int getId() { return id; }
    public String getAliasName() { return aliasName; }
    public String getDataTime() { return dataTime; }

    public String getTaskName() { return taskName; }
    public String getHappenTime() { return happenTime; }
    public String getLevel() { return level; }
    public String getInfo() { return info; }

    // @formatter:on
}
