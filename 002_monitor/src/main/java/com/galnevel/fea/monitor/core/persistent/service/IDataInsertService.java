/*
 * Contract for writing gateway records either one per call or into buffers that persistByBatch
 * flushes.
 */
package com.galnevel.fea.monitor.core.persistent.service;

public interface IDataInsertService {

    /**
     * 单条写入数据
     */
    void insert(Object data);

    /**
     * 批量写入数据
     */
    void insertByBatch(Object data);

    /**
     * 落盘批量数据
     */
    void persistByBatch();
}
