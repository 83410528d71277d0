/*
 * Layout of the message trailer: a single 4-byte CheckSum at offset 0. len() gives 4, the minimum
 * readable size that ValuesOmsTailCodec.wrapDecoder accepts.
 */
package com.galnevel.fea.protocol.values.oms.msg;

// TS_MsgTail
public class ValuesOmsTailFields {
    // CheckSum
    // length: 4 | required
    public static final int CHECK_SUM_OFFSET = 0;
    private static final int CHECK_SUM_LENGTH = 4;

    private ValuesOmsTailFields() {
        throw new UnsupportedOperationException("static class.");
    }

    public static int len() {
        return CHECK_SUM_OFFSET + CHECK_SUM_LENGTH;
    }
}
