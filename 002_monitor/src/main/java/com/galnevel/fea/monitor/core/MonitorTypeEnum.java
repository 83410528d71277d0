package com.galnevel.fea.monitor.core;

/**
 * How a gateway is monitored: started and stopped by hand, or each day within a time window.
 */
public enum MonitorTypeEnum {
    MANUAL(0),
    TIMING(1);

    private final int type;

    MonitorTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Only 0 and 1 are legal. The add-gateway test expects monitorType 2 to be refused.
     */
    public static boolean legalType(int type) {
        return MANUAL.getType() == type || TIMING.getType() == type;
    }

    public static boolean isTimingMonitor(int type) {
        return TIMING.getType() == type;
    }
}
