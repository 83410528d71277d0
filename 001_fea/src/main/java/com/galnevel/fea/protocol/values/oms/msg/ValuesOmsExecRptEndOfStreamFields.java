/*
 * Byte layout of a fixed-size body. Pbu has 5 bytes at 0, SetId has 3 bytes at 5, and
 * MaxReportIndex has 8 bytes at 8. Each offset is the previous offset plus that field's length.
 */
package com.galnevel.fea.protocol.values.oms.msg;

public class ValuesOmsExecRptEndOfStreamFields {

    // Pbu
    // length: 5 | required
    public static final int PBU_OFFSET = 0;
    public static final int PBU_LENGTH = 5;
    // SetId
    // length: 3 | required
    public static final int SET_ID_OFFSET = PBU_OFFSET + PBU_LENGTH;
    public static final int SET_ID_LENGTH = 3;
    // MaxReportIndex
    // length: 8 | required
    public static final int MAX_REPORT_INDEX_OFFSET = SET_ID_OFFSET + SET_ID_LENGTH;
    private static final int MAX_REPORT_INDEX_LENGTH = 8;


    private ValuesOmsExecRptEndOfStreamFields() {
        throw new UnsupportedOperationException("static class.");
    }

    public static int len() {
        // Always 16 bytes: offset 8 plus length 8.
        return MAX_REPORT_INDEX_OFFSET + MAX_REPORT_INDEX_LENGTH;
    }
}
