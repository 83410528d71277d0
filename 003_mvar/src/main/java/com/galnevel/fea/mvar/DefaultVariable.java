/*
 * Registers JVM and library statistics as static variables when the class initializes. Status
 * fields take a value computed once at that moment, while PassiveStatus fields are given lambdas
 * that query at read time. GC and memory figures go through CachedReaders, so statuses sharing a
 * reader see the same snapshot for up to 100 ms, and the management beans are queried again only
 * after that interval.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.detail.Sampler;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Expose useful information for system statistics
 */
public class DefaultVariable {
    // Latency and count of all variable samplers.
    public static final LatencyRecorder SAMPLER_LATENCY = new LatencyRecorder("mvar", "sampler");
    /**
     * Both counts are read through static methods of Sampler and Variable at query time.
     */
    public static final PassiveStatus<Integer> SAMPLER_COUNT = new PassiveStatus<>("mvar", "sampler_count",
            Sampler::getSamplerCount);
    public static final PassiveStatus<Integer> VARIABLE_COUNT = new PassiveStatus<>("mvar", "expose_count",
            Variable::countExposed);
    // General gc information.
    public static final CachedReader<GarbageInfo> GARBAGE_INFO_READER = new CachedReader<>(() -> {
        // Each refresh builds a new GarbageInfo, so names and counters do not accumulate across
        // refreshes.
        List<GarbageCollectorMXBean> gcs = ManagementFactory.getGarbageCollectorMXBeans();
        GarbageInfo garbageInfo = new GarbageInfo();

        for (GarbageCollectorMXBean gc : gcs) {
            garbageInfo.gcNames.add(gc.getName());
            // A collector counts as young only if its name is exactly in YOUNG_GC; every other
            // name, known or not, fills the full fields. The fields are assigned rather than
            // summed, so if two collectors share a kind, the later bean in the list wins.
            if (GarbageInfo.YOUNG_GC.contains(gc.getName())) {
                garbageInfo.youngCount = gc.getCollectionCount();
                garbageInfo.youngTime = gc.getCollectionTime();
            } else {
                garbageInfo.fullCount = gc.getCollectionCount();
                garbageInfo.fullTime = gc.getCollectionTime();
            }
        }
        return garbageInfo;
    });
    /**
     * The old-generation count comes from the full fields, meaning every collector not named in
     * YOUNG_GC.
     */
    public static final PassiveStatus<Long> GC_OLD_COUNT = new PassiveStatus<>("jvm_gc", "old_count",
            () -> GARBAGE_INFO_READER.getValue().fullCount);
    public static final PassiveStatus<Long> GC_OLD_TIME = new PassiveStatus<>("jvm_gc", "old_time",
            () -> GARBAGE_INFO_READER.getValue().fullTime);
    public static final PassiveStatus<Long> GC_YOUNG_COUNT = new PassiveStatus<>("jvm_gc", "young_count",
            () -> GARBAGE_INFO_READER.getValue().youngCount);
    public static final PassiveStatus<Long> GC_YOUNG_TIME = new PassiveStatus<>("jvm_gc", "young_time",
            () -> GARBAGE_INFO_READER.getValue().youngTime);
    public static final PassiveStatus<String> GC_NAMES = new PassiveStatus<>("jvm_gc", "names",
            () -> String.join("|", GARBAGE_INFO_READER.getValue().gcNames));
    // Thread information.
    public static final PassiveStatus<Integer> THREAD_MAX_COUNT = new PassiveStatus<>("jvm_thread",
            "max_count",
            () -> ManagementFactory.getThreadMXBean().getPeakThreadCount());
    /**
     * Like the peak count above, the current and daemon counts query the thread bean directly,
     * without a cache.
     */
    public static final PassiveStatus<Integer> THREAD_CURRENT_COUNT = new PassiveStatus<>("jvm_thread",
            "current_count",
            () -> ManagementFactory.getThreadMXBean().getThreadCount());
    public static final PassiveStatus<Integer> THREAD_DAEMON_COUNT = new PassiveStatus<>("jvm_thread",
            "demo_count",
            () -> ManagementFactory.getThreadMXBean().getDaemonThreadCount());
    // System specification
    public static final Status<String> RUNTIME_VM_NAME = new Status<>("jvm_runtime",
            "vm_name",
            ManagementFactory.getRuntimeMXBean().getVmName());
    /**
     * These Status arguments are evaluated once, during class initialization.
     */
    public static final Status<String> RUNTIME_VM_VENDOR = new Status<>("jvm_runtime",
            "vm_vendor",
                    ManagementFactory.getRuntimeMXBean().getVmVendor());
    public static final Status<String> RUNTIME_SPEC_VERSION = new Status<>("jvm_runtime",
            "vm_version",
            ManagementFactory.getRuntimeMXBean().getVmVersion());
    // Basic OS Informations
    public static final Status<String> OS_NAME = new Status<>("jvm_os", "name",
            ManagementFactory.getOperatingSystemMXBean().getName());
    public static final Status<String> OS_ARCH = new Status<>("jvm_os", "arch",
            ManagementFactory.getOperatingSystemMXBean().getArch());
    public static final Status<String> OS_VERSION = new Status<>("jvm_os", "version",
            ManagementFactory.getOperatingSystemMXBean().getVersion());
    /**
     * The processor count is converted to a string because these fixed entries are Status<String>.
     */
    public static final Status<String> OS_PROCESSOR_NUM = new Status<>("jvm_os", "processor_num",
            String.valueOf(ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors()));
    // JVM Memory Informations
    private static final CachedReader<MemoryUsage> MEMORY_HEAP_READER = new CachedReader<>(
            () -> ManagementFactory.getMemoryMXBean().getHeapMemoryUsage());
    /**
     * The four heap statuses share MEMORY_HEAP_READER, so within one cache interval init, used,
     * committed and max come from the same MemoryUsage.
     */
    public static PassiveStatus<Long> MEM_HEAP_INIT = new PassiveStatus<>(
            "jvm_memory", "heap_init",
            () -> MEMORY_HEAP_READER.getValue().getInit());
    public static PassiveStatus<Long> MEM_HEAP_USED = new PassiveStatus<>(
            "jvm_memory", "heap_used",
            () -> MEMORY_HEAP_READER.getValue().getUsed());
    public static PassiveStatus<Long> MEM_HEAP_COMMIT = new PassiveStatus<>(
            "jvm_memory", "heap_commit",
            () -> MEMORY_HEAP_READER.getValue().getCommitted());
    public static PassiveStatus<Long> MEM_HEAP_MAX = new PassiveStatus<>(
            "jvm_memory", "heap_max",
            () -> MEMORY_HEAP_READER.getValue().getMax());
    /**
     * Non-heap figures use their own reader, which refreshes independently of the heap one.
     */
    private static final CachedReader<MemoryUsage> MEMORY_NON_HEAP_READER = new CachedReader<>(
            () -> ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage());
    public static final PassiveStatus<Long> MEM_NONHEAP_INIT = new PassiveStatus<>(
            "jvm_memory", "nonheap_init",
            () -> MEMORY_NON_HEAP_READER.getValue().getInit());
    public static final PassiveStatus<Long> MEM_NONHEAP_USED = new PassiveStatus<>(
            "jvm_memory", "nonheap_used",
            () -> MEMORY_NON_HEAP_READER.getValue().getUsed());
    public static final PassiveStatus<Long> MEM_NONHEAP_COMMIT = new PassiveStatus<>(
            "jvm_memory", "nonheap_commit",
            () -> MEMORY_NON_HEAP_READER.getValue().getCommitted());
    public static final PassiveStatus<Long> MEM_NONHEAP_MAX = new PassiveStatus<>(
            "jvm_memory", "nonheap_max",
            () -> MEMORY_NON_HEAP_READER.getValue().getMax());
    // Compilation information,
    public static final Status<String> COMPILATION_NAME = new Status<>(
            "jvm_compilation", "name",
            ManagementFactory.getCompilationMXBean().getName());
    /**
     * The lambda calls the compilation bean directly, without a CachedReader.
     */
    public static final PassiveStatus<Long> COMPILATION_TIME = new PassiveStatus<>(
            "jvm_compilation", "time",
            () -> ManagementFactory.getCompilationMXBean().getTotalCompilationTime()
    );

    /**
     * Snapshot filled by the GC reader lambda, holding the collector beans' counts and times split
     * into young and full.
     */
    private static class GarbageInfo {
        /**
         * Double-brace initialization: an anonymous HashSet subclass adds these names in its
         * instance initializer.
         */
        private static final Set<String> YOUNG_GC = new HashSet<String>() {{
            add("Copy");
            add("ParNew");
            add("PS Scavenge");
            add("G1 Young Generation");
        }};
        private static final Set<String> OLD_GC = new HashSet<String>() {{
            add("MarkSweepCompact");
            add("PS MarkSweep");
            add("ConcurrentMarkSweep");
            add("G1 Old Generation");
        }};

        private long fullCount;
        private long fullTime;
        private long youngCount;
        private long youngTime;

        /**
         * Names of every collector bean in iteration order, including those counted as full.
         */
        private List<String> gcNames = new ArrayList<>();
    }
}
