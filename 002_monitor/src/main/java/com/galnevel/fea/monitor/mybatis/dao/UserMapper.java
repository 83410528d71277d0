/*
 * Declares the MyBatis operations on the user table: the existence check and creation used at
 * startup, counting, lookup by name or by name and password, single and batch inserts, and a
 * password update with a timestamp.
 */
package com.galnevel.fea.monitor.mybatis.dao;

import com.galnevel.fea.monitor.mybatis.entity.UserEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * description: 用户表映射接口
 */
public interface UserMapper {
    /**
     * description: 数据库是否存在本表
     *
     * @return 1：已存在； 0：不存在
     */
    int existSqliteTable();

    int createNewTable();

    int count();

    UserEntity findUser(@Param("username") String username, @Param("password") String password);

    UserEntity findUserByName(@Param("username") String username);

    int addUser(UserEntity user);

    int addUserByBatch(List<UserEntity> el);

    int updatePassword(@Param("username") String username, @Param("password") String password, @Param("update_time") String updateTime);
}
