/*
 * Byte layout of the fixed logon body. It holds two 32-byte IDs, a 2-byte HeartBtInt, an 8-byte
 * ProtocolVersion, and two 4-byte fields, TradeDate and QSize. Each offset is the previous offset
 * plus that field's length.
 */
package com.galnevel.fea.protocol.values.oms.msg;

// LogonMsg
public class ValuesOmsLogonFields {
    // SenderCompID
    // length: 32 | required
    public static final int SENDER_COMP_ID_OFFSET = 0;
    public static final int SENDER_COMP_ID_LENGTH = 32;
    // TargetCompID
    // length: 32 | required
    public static final int TARGET_COMP_ID_OFFSET = SENDER_COMP_ID_OFFSET + SENDER_COMP_ID_LENGTH;
    public static final int TARGET_COMP_ID_LENGTH = 32;
    // HeartBtInt
    // length: 2 | required
    public static final int HEARTBT_INT_OFFSET = TARGET_COMP_ID_OFFSET + TARGET_COMP_ID_LENGTH;
    /**
     * HeartBtInt sits at 64, after both 32-byte IDs. ProtocolVersion follows at 66.
     */
    private static final int HEARTBT_INT_LENGTH = 2;
    // ProtocolVersion
    // length: 8 | required
    public static final int PRTCL_VERSION_OFFSET = HEARTBT_INT_OFFSET + HEARTBT_INT_LENGTH;
    public static final int PRTCL_VERSION_LENGTH = 8;
    // TradeDate
    // length: 4 | required
    public static final int TRADE_DATE_OFFSET = PRTCL_VERSION_OFFSET + PRTCL_VERSION_LENGTH;
    /**
     * TradeDate sits at 74 (66 + 8), and QSize follows at 78.
     */
    private static final int TRADE_DATE_LENGTH = 4;
    // QSize
    // length: 4 | required
    public static final int QSIZE_OFFSET = TRADE_DATE_OFFSET + TRADE_DATE_LENGTH;
    private static final int QSIZE_LENGTH = 4;

    private ValuesOmsLogonFields() {
        throw new UnsupportedOperationException("static class.");
    }

    public static int len() {
        // 82 bytes in all: 78 + 4.
        return QSIZE_OFFSET + QSIZE_LENGTH;
    }

}
