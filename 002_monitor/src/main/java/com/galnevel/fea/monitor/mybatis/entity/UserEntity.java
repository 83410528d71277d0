package com.galnevel.fea.monitor.mybatis.entity;

import com.galnevel.fea.monitor.utils.CommonUtil;

/**
 * Row of the user table; the password is kept encrypted with the web key.
 */
public class UserEntity {

    private String        username;
    private String        password;
    private String        createTime;
    private String        updateTime;

    /**
     * No-argument constructor for the mapper when reading rows.
     */
    public UserEntity() {
        // do nothing
    }

    /**
     * The password is stored exactly as passed. Both times come from one formatNowTime() call, so
     * a new row always has update time equal to create time.
     */
    public UserEntity(final String username, final String password) {
        this.username = username;
        this.password = password;
        this.createTime = CommonUtil.formatNowTime();
        this.updateTime = this.createTime;
    }

    // @formatter:off
    /** Getter */
    public String getUsername() { return username; }
    public String getPassword() { return password; }
    // @formatter:on
}
