/*
 * Tags a report sync with the connection kind it belongs to, each kind exposed as a one-byte code
 * through getValue.
 */
package com.galnevel.fea.protocol;

public enum ReportSyncSourceEnum {

    /**
     * 策略连接的类型是OMS
     */
    OMS_TYPE((byte) 1),

    /**
     * 策略连接的类型是TDGW
     */
    TDGW_TYPE((byte) 2);

    private byte value;

    ReportSyncSourceEnum(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
