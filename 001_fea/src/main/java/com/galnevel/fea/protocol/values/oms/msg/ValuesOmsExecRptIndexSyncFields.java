/*
 * Fixed byte layout: Pbu has 5 bytes at 0, SetId 3 bytes at 5, NextRptIndex 8 bytes at 8, and
 * Remark 4 bytes at 16.
 */
package com.galnevel.fea.protocol.values.oms.msg;

public class ValuesOmsExecRptIndexSyncFields {
    // Pbu
    // length: 5 | required
    public static final int PBU_OFFSET = 0;
    public static final int PBU_LENGTH = 5;
    // SetId
    // length: 3 | required
    public static final int SET_ID_OFFSET = PBU_OFFSET + PBU_LENGTH;
    public static final int SET_ID_LENGTH = 3;
    // NextRptIndex
    // length: 8 | required
    public static final int NEXT_RPT_INDEX_OFFSET = SET_ID_OFFSET + SET_ID_LENGTH;
    private static final int NEXT_RPT_INDEX_LENGTH = 8;
    // Remark
    // length: 4 | required
    public static final int REMARK_OFFSET = NEXT_RPT_INDEX_OFFSET + NEXT_RPT_INDEX_LENGTH;
    private static final int REMARK_LENGTH = 4;

    private ValuesOmsExecRptIndexSyncFields() {
        throw new UnsupportedOperationException("static class.");
    }

    public static int len() {
        // Always 20 bytes: 16 + 4.
        return REMARK_OFFSET + REMARK_LENGTH;
    }
}
