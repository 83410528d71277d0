/*
 * Stores monitoring entities of four types in the monitor database through MyBatis mappers, either
 * one row at a time or in buffered batches. insert picks the entity's type and writes it straight
 * away. insertByBatch adds the entity to one of four per-type list fields and flushes that list
 * once its size reaches BATCH_NUM. persistByBatch flushes all four lists, so callers must invoke
 * it to write rows still buffered below the threshold. Every database call opens its own
 * auto-commit session from SqlSessionFactoryUtil.getMonitorSession() and closes it when done.
 */
package com.galnevel.fea.monitor.core.persistent.service;

import com.galnevel.fea.monitor.config.properties.GatewayPersistentProperties;
import com.galnevel.fea.monitor.mybatis.SqlSessionFactoryUtil;
import com.galnevel.fea.monitor.mybatis.dao.TdgwOmsSessionDataMapper;
import com.galnevel.fea.monitor.mybatis.dao.TdgwPbuOutputMapper;
import com.galnevel.fea.monitor.mybatis.dao.TdgwPbuRuntimeDataMapper;
import com.galnevel.fea.monitor.mybatis.dao.TdgwStaticInfoDataMapper;
import com.galnevel.fea.monitor.mybatis.entity.TdgwOmsSessionDataEntity;
import com.galnevel.fea.monitor.mybatis.entity.TdgwPbuOutputEntity;
import com.galnevel.fea.monitor.mybatis.entity.TdgwPbuRuntimeDataEntity;
import com.galnevel.fea.monitor.mybatis.entity.TdgwStaticInfoDataEntity;
import com.galnevel.fea.monitor.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <pre>批量数据插入 ({@link TdgwStaticInfoDataEntity | TdgwPbuRuntimeDataEntity | TdgwOmsSessionDataEntity | TdgwPbuOutputEntity})</pre>
 *
 * @see SqlSessionFactoryUtil#getMonitorSession()
 */
public class TdgwDataInsertService implements IDataInsertService {
    private static final Logger LOGGER = LogManager.getLogger(TdgwDataInsertService.class);
    /**
     * Read once when the class is initialised, so later changes to the property do not affect a
     * running instance. With a value of 100, the 100th buffered entity of a type triggers that
     * type's flush; a value of 1 or less makes every batched add flush at once.
     */
    private static final int BATCH_NUM = GatewayPersistentProperties.getDataMaxBatchNum();

    /**
     * Per-type buffers filled by insertByBatch; each persist method replaces its list with a fresh
     * one after a completed write rather than clearing it.
     */
    private List<TdgwStaticInfoDataEntity> staticInfoDataList = new ArrayList<>();
    private List<TdgwPbuRuntimeDataEntity> runtimeDataList = new ArrayList<>();
    private List<TdgwOmsSessionDataEntity> omsSessionDataList = new ArrayList<>();
    private List<TdgwPbuOutputEntity> outputList = new ArrayList<>();

    /**
     * <pre> 即时插入数据 {@link TdgwStaticInfoDataEntity | TdgwPbuRuntimeDataEntity | TdgwOmsSessionDataEntity | TdgwPbuOutputEntity}</pre>
     */
    @Override
    public void insert(Object data) {
        // A null entity is logged and ignored here, before any type test.
        if (null == data) {
            LOGGER.warn("data is null");
            return;
        }
        // The type tests are exclusive, so each entity goes to exactly one mapper; any other class
        // only produces the warning below.
        if (data instanceof TdgwStaticInfoDataEntity) {

            final TdgwStaticInfoDataEntity staticInfoData = (TdgwStaticInfoDataEntity) data;

            // The debug line below is written only when the mapper call returns normally; an
            // exception from the insert skips it and propagates to the caller.
            insertStaticInfo(staticInfoData);
            LOGGER.debug("insert StaticInfo {}", staticInfoData.getAliasName());
        } else if (data instanceof TdgwPbuRuntimeDataEntity) {

            final TdgwPbuRuntimeDataEntity runtimeData = (TdgwPbuRuntimeDataEntity) data;

            insertPbuRuntimeData(runtimeData);
            LOGGER.debug("insert PbuRuntime {}", runtimeData.getAliasName());
        } else if (data instanceof TdgwOmsSessionDataEntity) {

            final TdgwOmsSessionDataEntity omsSessionData = (TdgwOmsSessionDataEntity) data;

            insertOmsSessionData(omsSessionData);
            LOGGER.debug("insert OmsSession {}", omsSessionData.getAliasName());
        } else if (data instanceof TdgwPbuOutputEntity) {

            final TdgwPbuOutputEntity output = (TdgwPbuOutputEntity) data;

            insertOutputData(output);
            LOGGER.debug("insert Output {}", output.getAliasName());
        } else {
            // Unsupported objects are dropped after the warning, with no exception and no database
            // access.
            LOGGER.warn("unsupported class {}", data.getClass().getSimpleName());
        }

    }

    /**
     * <pre> 缓存数据 {@link TdgwStaticInfoDataEntity | TdgwPbuRuntimeDataEntity | TdgwOmsSessionDataEntity | TdgwPbuOutputEntity}
     * 达到一定数量后批量插入 </pre>
     */
    @Override
    public void insertByBatch(Object data) {

        // An entity is held in memory until its type's buffer reaches BATCH_NUM or persistByBatch
        // is called, so it is not in the database right after this call returns.
        if (data instanceof TdgwStaticInfoDataEntity) {

            // The cast cannot fail because the instanceof test above has already matched.
            staticInfoDataList.add((TdgwStaticInfoDataEntity) data);
            // Each type has its own buffer and threshold check. A full buffer of one type does not
            // flush the others; only persistByBatch drains all four.
            if (staticInfoDataList.size() >= BATCH_NUM) {
                persistStaticInfoByBatch();
            }

        } else if (data instanceof TdgwPbuRuntimeDataEntity) {

            runtimeDataList.add((TdgwPbuRuntimeDataEntity) data);

            if (runtimeDataList.size() >= BATCH_NUM) {

                persistRuntimeDataBatch();
            }
        } else if (data instanceof TdgwOmsSessionDataEntity) {

            omsSessionDataList.add((TdgwOmsSessionDataEntity) data);
            if (omsSessionDataList.size() >= BATCH_NUM) {

                persistOmsSessionBatch();
            }
        } else if (data instanceof TdgwPbuOutputEntity) {

            outputList.add((TdgwPbuOutputEntity) data);

            if (outputList.size() >= BATCH_NUM) {

                persistOutputDataBatch();
            }
        } else {
            // data.getClass() here needs a non-null argument; unlike insert, this method has no
            // separate null test before the type checks.
            LOGGER.warn("unsupported class {}", data.getClass().getSimpleName());
        }

    }

    /**
     * Flushes the four buffers in a fixed order: static info, runtime data, OMS session, output.
     * If one flush throws, the ones after it are not attempted and keep their entries.
     */
    @Override
    public void persistByBatch() {
        persistStaticInfoByBatch();
        persistRuntimeDataBatch();
        persistOmsSessionBatch();
        persistOutputDataBatch();
    }

    /**
     * <pre> 插入静态信息数据 {@link TdgwStaticInfoDataEntity} </pre>
     *
     * @param entity {@link TdgwStaticInfoDataEntity}
     */
    private void insertStaticInfo(final TdgwStaticInfoDataEntity entity) {
        // openSession(true) gives an auto-commit session, so the row is committed as soon as the
        // mapper call finishes; try-with-resources closes the session even when the insert throws.
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getMonitorSession().openSession(true);) {

            TdgwStaticInfoDataMapper mapper = sqlSession.getMapper(TdgwStaticInfoDataMapper.class);

            mapper.insertStaticInfo(entity);

        }
    }

    /**
     * <pre> 插入运行数据 {@link TdgwPbuRuntimeDataEntity} </pre>
     *
     * @param entity {@link TdgwPbuRuntimeDataEntity}
     */
    private void insertPbuRuntimeData(final TdgwPbuRuntimeDataEntity entity) {
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getMonitorSession().openSession(true);) {

            TdgwPbuRuntimeDataMapper mapper = sqlSession.getMapper(TdgwPbuRuntimeDataMapper.class);

            mapper.insertPbuRuntime(entity);
        }
    }

    /**
     * <pre> 插入session数据  {@link TdgwOmsSessionDataEntity} </pre>
     *
     * @param entity {@link TdgwOmsSessionDataEntity}
     */
    private void insertOmsSessionData(final TdgwOmsSessionDataEntity entity) {
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getMonitorSession().openSession(true);) {

            TdgwOmsSessionDataMapper mapper = sqlSession.getMapper(TdgwOmsSessionDataMapper.class);

            mapper.insertOmsSession(entity);

        }
    }

    /**
     * <pre> 插入输出数据  {@link TdgwPbuOutputEntity} </pre>
     *
     * @param entity {@link TdgwPbuOutputEntity}
     */
    private void insertOutputData(final TdgwPbuOutputEntity entity) {
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getMonitorSession().openSession(true);) {

            TdgwPbuOutputMapper mapper = sqlSession.getMapper(TdgwPbuOutputMapper.class);

            mapper.insertOutput(entity);

        }
    }

    /**
     * @param list {@link TdgwStaticInfoDataEntity}
     * @return 成功插入的条数
     */
    private int insertStaticInfoByBatch(List<TdgwStaticInfoDataEntity> list) {
        // Same session pattern as the single-row inserts, but the whole list goes to one mapper
        // call in one auto-commit session.
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getMonitorSession().openSession(true);) {

            TdgwStaticInfoDataMapper mapper = sqlSession.getMapper(TdgwStaticInfoDataMapper.class);

            // The count returned by the mapper is passed back unchanged; callers only log it and
            // never compare it with the list size.
            return mapper.insertStaticInfoByBatch(list);
        }
    }

    /**
     * @param list {@link TdgwPbuRuntimeDataEntity}
     * @return 成功插入的条数
     */
    private int insertRuntimeDataBatch(List<TdgwPbuRuntimeDataEntity> list) {
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getMonitorSession().openSession(true);) {

            TdgwPbuRuntimeDataMapper mapper = sqlSession.getMapper(TdgwPbuRuntimeDataMapper.class);

            return mapper.insertPbuRuntimeByBatch(list);
        }
    }

    /**
     * @param list {@link TdgwOmsSessionDataEntity}
     * @return 成功插入的条数
     */
    private int insertOmsSessionBatch(List<TdgwOmsSessionDataEntity> list) {
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getMonitorSession().openSession(true);) {

            TdgwOmsSessionDataMapper mapper = sqlSession.getMapper(TdgwOmsSessionDataMapper.class);

            return mapper.insertOmsSessionByBatch(list);

        }
    }

    /**
     * @param list {@link TdgwPbuOutputEntity}
     * @return 成功插入的条数
     */
    private int insertOutputDataBatch(List<TdgwPbuOutputEntity> list) {
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getMonitorSession().openSession(true);) {

            TdgwPbuOutputMapper mapper = sqlSession.getMapper(TdgwPbuOutputMapper.class);

            return mapper.insertOutputByBatch(list);

        }
    }

    /**
     * 向数据库持久化 {@link TdgwStaticInfoDataEntity}
     */
    private void persistStaticInfoByBatch() {
        // The database is skipped when CommonUtil.emptyCheck holds for the buffer, which keeps
        // persistByBatch cheap for types with nothing buffered.
        if (CommonUtil.emptyCheck(staticInfoDataList)) {
            return;
        }
        // Timing covers only the mapper call and its session; the logged delay converts
        // nanoseconds to microseconds by integer division, for example 2,500,000 ns is logged as
        // 2500us.
        final long beginTime = System.nanoTime();
        final int batchNum = insertStaticInfoByBatch(staticInfoDataList);

        final long delayTimeNs = System.nanoTime() - beginTime;
        // The expected size is read before the buffer is replaced, so it reports the number of
        // entities that were just sent.
        LOGGER.debug("batch insert StaticInfo. expect {}, batchNum {}. delay {}us", staticInfoDataList.size(), batchNum, delayTimeNs / 1000);
        // The buffer is replaced only after the insert returns; if the mapper throws, this line is
        // skipped, the old list stays in place, and its entries are sent again on the next flush
        // of this type.
        this.staticInfoDataList = new ArrayList<>();
    }

    /**
     * 向数据库持久化 {@link TdgwPbuRuntimeDataEntity}
     */
    private void persistRuntimeDataBatch() {
        // Follows the same steps as persistStaticInfoByBatch: empty check, timed batch insert,
        // debug log, then a new list.
        if (CommonUtil.emptyCheck(runtimeDataList)) {
            return;
        }
        final long beginTime = System.nanoTime();
        final int batchNum = insertRuntimeDataBatch(runtimeDataList);
        final long delayTimeNs = System.nanoTime() - beginTime;
        LOGGER.debug("batch insert PbuRuntime. expect {}, batchNum {}. delay {}us", runtimeDataList.size(), batchNum, delayTimeNs / 1000);
        // Reached only after a successful insert, so a failed batch keeps its runtime entries for
        // a later attempt.
        this.runtimeDataList = new ArrayList<>();
    }

    /**
     * 向数据库持久化 {@link TdgwOmsSessionDataEntity}
     */
    private void persistOmsSessionBatch() {
        // Empty or absent session data ends the flush here without opening a session.
        if (CommonUtil.emptyCheck(omsSessionDataList)) {
            return;
        }
        final long beginTime = System.nanoTime();
        final int batchNum = insertOmsSessionBatch(omsSessionDataList);
        final long delayTimeNs = System.nanoTime() - beginTime;
        LOGGER.debug("batch insert OmsSession. expect {}, batchNum {}. delay {}us", omsSessionDataList.size(), batchNum, delayTimeNs / 1000);
        // The fresh list lets insertByBatch keep adding session entities while the sent list is no
        // longer referenced by this object.
        this.omsSessionDataList = new ArrayList<>();

    }

    /**
     * 向数据库持久化 {@link TdgwPbuOutputEntity}
     */
    private void persistOutputDataBatch() {
        // Output entities follow the same empty check, timing and replacement rules as the other
        // three buffers.
        if (CommonUtil.emptyCheck(outputList)) {
            return;
        }
        final long beginTime = System.nanoTime();
        // Called from insertByBatch when the output buffer reaches BATCH_NUM and from
        // persistByBatch as the last of the four flushes.
        final int batchNum = insertOutputDataBatch(outputList);
        final long delayTimeNs = System.nanoTime() - beginTime;
        LOGGER.debug("batch insert Output. expect {}, batchNum {}. delay {}us", outputList.size(), batchNum, delayTimeNs / 1000);
        // As with the other buffers, an exception from the insert above leaves outputList
        // unchanged.
        this.outputList = new ArrayList<>();
    }

}
