/*
 * Byte layout of the fixed message header. It has three 4-byte fields: MsgType at 0, MsgSeqNum at
 * 4 and MsgBodyLen at 8.
 */
package com.galnevel.fea.protocol.values.oms.msg;

// FieldType=struct
// TS_MsgHead
public final class ValuesOmsHeadFields {
    // MsgType
    // length: 4 | required
    public static final int MSG_TYPE_OFFSET = 0;
    private static final int MSG_TYPE_LENGTH = 4;
    // MsgSeqNum
    // length: 4 | required
    public static final int MSG_SEQ_NUM_OFFSET = MSG_TYPE_OFFSET + MSG_TYPE_LENGTH;
    private static final int MSG_SEQ_NUM_LENGTH = 4;
    // MsgBodyLen
    // length: 4 | required
    public static final int MSG_BODY_LEN_OFFSET = MSG_SEQ_NUM_OFFSET + MSG_SEQ_NUM_LENGTH;
    private static final int MSG_BODY_LEN_LENGTH = 4;

    private ValuesOmsHeadFields() {
        throw new UnsupportedOperationException("static class.");
    }

    public static int len() {
        // Always 12 bytes: 8 + 4.
        return MSG_BODY_LEN_OFFSET + MSG_BODY_LEN_LENGTH;
    }
}
