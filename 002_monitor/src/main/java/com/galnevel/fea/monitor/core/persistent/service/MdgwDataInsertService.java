/*
 * Writes MDGW static info, task runtime and task output entities to the monitor database through
 * MyBatis mappers. insert dispatches on the runtime class and writes one record in its own
 * auto-commit session. insertByBatch appends to one of three in-memory lists and flushes that list
 * through its batch mapper once it reaches BATCH_NUM. persistByBatch flushes all three lists
 * regardless of size. The lists are plain ArrayLists with no locking, so callers must not run
 * these methods concurrently; the persistent pool calls them from its single worker thread.
 */
package com.galnevel.fea.monitor.core.persistent.service;

import com.galnevel.fea.monitor.config.properties.GatewayPersistentProperties;
import com.galnevel.fea.monitor.mybatis.SqlSessionFactoryUtil;
import com.galnevel.fea.monitor.mybatis.dao.MdgwStaticInfoDataMapper;
import com.galnevel.fea.monitor.mybatis.dao.MdgwTaskOutputMapper;
import com.galnevel.fea.monitor.mybatis.dao.MdgwTaskRuntimeDataMapper;
import com.galnevel.fea.monitor.mybatis.entity.MdgwStaticInfoDataEntity;
import com.galnevel.fea.monitor.mybatis.entity.MdgwTaskOutputEntity;
import com.galnevel.fea.monitor.mybatis.entity.MdgwTaskRuntimeDataEntity;
import com.galnevel.fea.monitor.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MdgwDataInsertService implements IDataInsertService {

    private static final Logger LOGGER = LogManager.getLogger(MdgwDataInsertService.class);

    /**
     * Read once at class load. Because the size check uses >=, a value of 1 or less flushes every
     * batched record immediately.
     */
    private static final int BATCH_NUM = GatewayPersistentProperties.getDataMaxBatchNum();

    /**
     * 每批次落盘的数据
     */
    private List<MdgwStaticInfoDataEntity> staticInfoDataList = new ArrayList<>();
    /**
     * Like staticInfoDataList, each buffer holds records not yet written. A buffer is reassigned
     * rather than cleared after a successful flush.
     */
    private List<MdgwTaskRuntimeDataEntity> runtimeDataList = new ArrayList<>();
    private List<MdgwTaskOutputEntity> outputList = new ArrayList<>();

    @Override
    public void insert(Object data) {

        // Null is logged and ignored, so a missing record never reaches a mapper.
        if(null == data){
            LOGGER.warn("data is null");
            return;
        }

        // Any type other than the three entities is logged by its simple class name and dropped.
        if(data instanceof MdgwStaticInfoDataEntity){
            MdgwStaticInfoDataEntity staticInfoData = (MdgwStaticInfoDataEntity)data;
            insertStaticInfo(staticInfoData);
            LOGGER.debug("insert StaticInfo {}", staticInfoData.getAliasName());
        }else if(data instanceof MdgwTaskRuntimeDataEntity){
            MdgwTaskRuntimeDataEntity runtimeData = (MdgwTaskRuntimeDataEntity)data;
            insertRuntimeData(runtimeData);
            LOGGER.debug("insert TaskRuntime {}", runtimeData.getAliasName());
        }else if(data instanceof MdgwTaskOutputEntity){
            MdgwTaskOutputEntity output = (MdgwTaskOutputEntity) data;
            insertOutputData(output);
            LOGGER.debug("insert Output {}", output.getAliasName());
        }else{
            LOGGER.warn("unsupported class {}", data.getClass().getSimpleName());
        }
    }

    /**
     * Each entity type has its own buffer and flushes independently when it reaches BATCH_NUM.
     * Records below the threshold stay in memory until persistByBatch() runs.
     */
    @Override
    public void insertByBatch(Object data) {
        // Worked example with BATCH_NUM 100: the 100th runtime record triggers one batch insert of
        // all 100 and a fresh list. The static info and output lists keep their own counts.
        if(data instanceof MdgwStaticInfoDataEntity){
            staticInfoDataList.add((MdgwStaticInfoDataEntity)data);
            if (staticInfoDataList.size() >= BATCH_NUM) {
                persistStaticInfo();
            }
        }else if(data instanceof MdgwTaskRuntimeDataEntity){
            runtimeDataList.add((MdgwTaskRuntimeDataEntity)data);
            if (runtimeDataList.size() >= BATCH_NUM) {
                persistRuntimeData();
            }
        }else if(data instanceof MdgwTaskOutputEntity){
            outputList.add((MdgwTaskOutputEntity) data);
            if (outputList.size() >= BATCH_NUM) {
                persistOutputData();
            }
        }else{
            LOGGER.warn("unsupported class {}", data.getClass().getSimpleName());
        }
    }

    /**
     * Flushes run in a fixed order. If one throws, the later ones are skipped and their records
     * stay buffered.
     */
    @Override
    public void persistByBatch() {
        persistStaticInfo();
        persistRuntimeData();
        persistOutputData();
    }

    private void insertStaticInfo(MdgwStaticInfoDataEntity entity) {
        // openSession(true) turns on auto-commit, so the row commits as soon as the mapper
        // returns. Try-with-resources closes the session even when the insert throws, and the
        // exception then propagates to the caller.
        try (SqlSession sqlSession =
                     SqlSessionFactoryUtil.getMonitorSession().openSession(true)) {
            MdgwStaticInfoDataMapper mapper =
                    sqlSession.getMapper(MdgwStaticInfoDataMapper.class);
            mapper.insertStaticInfo(entity);
        }
    }

    private void insertRuntimeData(MdgwTaskRuntimeDataEntity entity) {
        try (SqlSession sqlSession =
                     SqlSessionFactoryUtil.getMonitorSession().openSession(true)) {
            MdgwTaskRuntimeDataMapper mapper =
                    sqlSession.getMapper(MdgwTaskRuntimeDataMapper.class);
            mapper.insertTaskRuntimeData(entity);
        }
    }

    private void insertOutputData(MdgwTaskOutputEntity entity) {
        try (SqlSession sqlSession =
                     SqlSessionFactoryUtil.getMonitorSession().openSession(true)) {
            MdgwTaskOutputMapper mapper =
                    sqlSession.getMapper(MdgwTaskOutputMapper.class);
            mapper.insertOutput(entity);
        }
    }

    private int insertStaticInfoByBatch(List<MdgwStaticInfoDataEntity> list) {
        try (SqlSession sqlSession =
                     SqlSessionFactoryUtil.getMonitorSession().openSession(true)) {
            MdgwStaticInfoDataMapper mapper =
                    sqlSession.getMapper(MdgwStaticInfoDataMapper.class);
            // The mapper's count is logged by the persist methods beside the list size, so a
            // shortfall shows in the debug output.
            return mapper.insertStaticInfoByBatch(list);
        }
    }

    private int insertRuntimeDataBatch(List<MdgwTaskRuntimeDataEntity> list) {
        try (SqlSession sqlSession =
                     SqlSessionFactoryUtil.getMonitorSession().openSession(true)) {
            MdgwTaskRuntimeDataMapper mapper =
                    sqlSession.getMapper(MdgwTaskRuntimeDataMapper.class);
            return mapper.insertTaskRuntimeDataByBatch(list);
        }
    }

    private int insertOutputDataBatch(List<MdgwTaskOutputEntity> list) {
        try (SqlSession sqlSession =
                     SqlSessionFactoryUtil.getMonitorSession().openSession(true)) {
            MdgwTaskOutputMapper mapper =
                    sqlSession.getMapper(MdgwTaskOutputMapper.class);
            return mapper.insertOutputByBatch(list);
        }
    }

    private void persistStaticInfo() {
        // No session is opened when CommonUtil.emptyCheck reports nothing buffered, for example on
        // a flush right after a threshold flush has replaced the list.
        if (CommonUtil.emptyCheck(staticInfoDataList)) {
            return;
        }

        long beginTime = System.nanoTime();
        int batchNum = insertStaticInfoByBatch(staticInfoDataList);
        // The elapsed time covers opening the session, the insert and closing. Dividing by 1000
        // turns nanoseconds into microseconds, so 2,500,000 ns is logged as 2500us.
        long delayTimeNs = System.nanoTime() - beginTime;

        LOGGER.debug("batch insert StaticInfo. expect {}, batchNum {}. delay {}us",
                staticInfoDataList.size(), batchNum, delayTimeNs/1000);

        // Reached only when the insert returned normally. On an exception the records stay
        // buffered and are sent again with newer ones at the next flush.
        staticInfoDataList = new ArrayList<>();
    }

    /**
     * Same flush rules as persistStaticInfo: skip when empty, keep the buffer on failure, replace
     * it on success.
     */
    private void persistRuntimeData() {
        if (CommonUtil.emptyCheck(runtimeDataList)) {
            return;
        }

        long beginTime = System.nanoTime();
        int batchNum = insertRuntimeDataBatch(runtimeDataList);
        long delayTimeNs = System.nanoTime() - beginTime;

        LOGGER.debug("batch insert TaskRuntime. expect {}, batchNum {}. delay {}us",
                runtimeDataList.size(), batchNum, delayTimeNs/1000);

        runtimeDataList = new ArrayList<>();
    }

    /**
     * Same flush rules as persistStaticInfo: skip when empty, keep the buffer on failure, replace
     * it on success.
     */
    private void persistOutputData(){
        if (CommonUtil.emptyCheck(outputList)) {
            return;
        }

        long beginTime = System.nanoTime();
        int batchNum = insertOutputDataBatch(outputList);
        long delayTimeNs = System.nanoTime() - beginTime;

        LOGGER.debug("batch insert Output. expect {}, batchNum {}. delay {}us",
                outputList.size(), batchNum, delayTimeNs/1000);

        outputList = new ArrayList<>();
    }


}
