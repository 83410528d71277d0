/*
 * Queues gateway monitoring records for database writes on one background worker thread, so
 * callers never block on the database. submitMdgwData and submitTdgwData wrap each record in a
 * PersistentRunnable, and a configuration flag read at class load picks whether it is inserted
 * alone or buffered. submitPersist queues a flush of both services' buffers. Tasks run in
 * submission order on the single worker, so the insert services and their unsynchronized buffers
 * are used from that thread alone. When the bounded queue is full, the task is dropped and logged.
 */
package com.galnevel.fea.monitor.core.persistent;

import com.galnevel.fea.monitor.config.properties.GatewayPersistentProperties;
import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.core.persistent.service.MdgwDataInsertService;
import com.galnevel.fea.monitor.core.persistent.service.TdgwDataInsertService;
import com.galnevel.fea.monitor.utils.CustomThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 网关数据入库
 */
public class GwDataPersistentPool {

    private static final Logger LOGGER = LogManager.getLogger(GwDataPersistentPool.class);

    private static final int KEEP_ALIVE_TIME = 500;

    /**
     * Bounds the waiting tasks: while the worker is busy, a capacity of N lets N tasks wait, and
     * the next submission is rejected.
     */
    private static final int QUEUE_CAPACITY = GatewayPersistentProperties.getDataPersistentQueueCapacity();

    /**
     * Read once during class initialization, so changing the property later does not switch
     * between single and batch mode.
     */
    private static final boolean ENABLE_DATA_BATCH_INSERT = GatewayPersistentProperties.getEnableDataBatchInsert();

    private static final CustomThreadFactory THREAD_FACTORY = new CustomThreadFactory("GwDataPersistent", true);

    private static final RejectedExecutionHandler REJECTED_HANDLER = new ThreadPoolExecutor.AbortPolicy();

    /**
     * Must stay after the constants above, because static fields initialize in text order. The
     * instance field initializers read QUEUE_CAPACITY, THREAD_FACTORY and REJECTED_HANDLER, which
     * would still be 0 or null if INSTANCE were created first.
     */
    private static final GwDataPersistentPool INSTANCE = new GwDataPersistentPool();

    private BlockingQueue<Runnable> queue =
            new LinkedBlockingQueue<>(QUEUE_CAPACITY);

    private final ThreadPoolExecutor poolExecutor =
            new ThreadPoolExecutor(1,
                    1,
                    KEEP_ALIVE_TIME,
                    TimeUnit.MILLISECONDS,
                    queue,
                    THREAD_FACTORY,
                    REJECTED_HANDLER);

    private AtomicInteger rejectCnt = new AtomicInteger(0);

    private MdgwDataInsertService mdgwInsertService = new MdgwDataInsertService();

    private TdgwDataInsertService tdgwInsertService = new TdgwDataInsertService();

    private GwDataPersistentPool() {

    }

    public static GwDataPersistentPool getInstance() {
        return INSTANCE;
    }

    public void submitMdgwData(Object data) {
        if(ENABLE_DATA_BATCH_INSERT){
            submit(PersistentRunnableType.BATCH, GatewayTypeEnum.MDGW, data);
        }else{
            submit(PersistentRunnableType.SINGLE, GatewayTypeEnum.MDGW, data);
        }
    }

    public void submitTdgwData(Object data) {
        if (ENABLE_DATA_BATCH_INSERT) {
            submit(PersistentRunnableType.BATCH, GatewayTypeEnum.TDGW, data);
        } else {
            submit(PersistentRunnableType.SINGLE, GatewayTypeEnum.TDGW, data);
        }
    }

    /**
     * The gateway type and data are null because the PERSIST branch ignores them. Since tasks run
     * first in, first out, this flush covers every record batched before this call.
     */
    public void submitPersist() {
        submit(PersistentRunnableType.PERSIST, null, null);
    }

    /**
     * AbortPolicy makes a full queue throw here. That failure and any other submit failure are
     * counted in rejectCnt and logged with the queue size; the record is lost, and the caller sees
     * no exception.
     */
    private void submit(PersistentRunnableType type, GatewayTypeEnum gatewayType, Object data) {
        try {
            poolExecutor.submit(new PersistentRunnable(type, gatewayType, data));
        } catch (RejectedExecutionException cause) {
            rejectCnt.incrementAndGet();
            LOGGER.warn("PersistentPool reject persistent. queue size {}", queue.size(), cause);
        } catch (Exception cause) {
            rejectCnt.incrementAndGet();
            LOGGER.warn("PersistentPool submit failed. queue size {}", queue.size(), cause);
        }
    }

    private class PersistentRunnable implements Runnable{

        private PersistentRunnableType type;

        private GatewayTypeEnum gatewayType;

        private Object data;

        private PersistentRunnable(PersistentRunnableType type, GatewayTypeEnum gatewayType, Object data) {
            this.type = type;
            this.gatewayType = gatewayType;
            this.data = data;
        }

        @Override
        public void run() {
            // Throwable is caught because the Future returned by submit is discarded, so an
            // uncaught error would otherwise vanish without a log.
            try {
                switch (type) {
                    case SINGLE:
                        actionSingleData();
                        break;
                    case BATCH:
                        actionBatchData();
                        break;
                    case PERSIST:
                        actionPersist();
                        break;
                    default:
                        LOGGER.warn("need deal with type {}", type);
                        break;
                }
            } catch (Throwable cause) {
                LOGGER.warn("persistent fail.", cause);
            }
        }

        private void actionSingleData() {
            if (gatewayType == GatewayTypeEnum.MDGW) {
                mdgwInsertService.insert(data);
            } else if (gatewayType == GatewayTypeEnum.TDGW) {
                tdgwInsertService.insert(data);
            } else {
                LOGGER.warn("unknown gatewayType {}", gatewayType);
            }
        }

        private void actionBatchData() {
            if (gatewayType == GatewayTypeEnum.MDGW) {
                mdgwInsertService.insertByBatch(data);
            } else if (gatewayType == GatewayTypeEnum.TDGW) {
                tdgwInsertService.insertByBatch(data);
            } else {
                LOGGER.warn("unknown gatewayType {}", gatewayType);
            }
        }

        /**
         * MDGW buffers are flushed before TDGW. If the MDGW flush throws, run catches it and this
         * task skips the TDGW flush.
         */
        private void actionPersist() {
            mdgwInsertService.persistByBatch();
            tdgwInsertService.persistByBatch();
        }
    }

    /**
     * SINGLE writes one record per session. BATCH buffers records until a size threshold. PERSIST
     * flushes the buffers.
     */
    private enum PersistentRunnableType {
        SINGLE,
        BATCH,
        PERSIST
    }
}
