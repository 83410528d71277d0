/*
 * Fixed byte layout read by ValuesOmsOrderRejectCodec. ReqID has 3 bytes at 0, BizPbu 5 at 3, Reff
 * 10 at 8, and an int Remark 4 at 18.
 */
package com.galnevel.fea.protocol.values.oms.msg;

public class ValuesOmsOrderRejectFields {
    // ReqID
    // length: 3 | required
    public static final int REQ_ID_OFFSET = 0;
    public static final int REQ_ID_LENGTH = 3;
    // BizPbu
    // length: 5 | required
    public static final int BIZ_PBU_OFFSET = REQ_ID_OFFSET + REQ_ID_LENGTH;
    public static final int BIZ_PBU_LENGTH = 5;
    // Reff
    // length: 10 | required
    public static final int REFF_OFFSET = BIZ_PBU_OFFSET + BIZ_PBU_LENGTH;
    public static final int REFF_LENGTH = 10;
    // Remark
    // length: 4 | required
    public static final int REMARK_OFFSET = REFF_OFFSET + REFF_LENGTH;
    private static final int REMARK_LENGTH = 4;

    private ValuesOmsOrderRejectFields() {
        throw new UnsupportedOperationException("static class.");
    }

    public static int len() {
        // Always 22 bytes. This matches the first four fields of ValuesOmsGeneralRespFields, which
        // adds text after them.
        return REMARK_OFFSET + REMARK_LENGTH;
    }
}
