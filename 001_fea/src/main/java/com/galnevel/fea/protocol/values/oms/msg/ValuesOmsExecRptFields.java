/*
 * Byte layout of a body with fixed fields followed by variable text. The fixed fields are Pbu at
 * 0, SetId at 5, ReportIndex at 8, ReqID at 16 and the 4-byte StepTextLen at 19. The text starts
 * at 23, and its byte count is the value stored in StepTextLen.
 */
package com.galnevel.fea.protocol.values.oms.msg;

public class ValuesOmsExecRptFields {
    // Pbu
    // length: 5 | required
    public static final int PBU_OFFSET = 0;
    public static final int PBU_LENGTH = 5;
    // SetId
    // length: 3 | required
    public static final int SET_ID_OFFSET = PBU_OFFSET + PBU_LENGTH;
    public static final int SET_ID_LENGTH = 3;
    // ReportIndex
    // length: 8 | required
    public static final int REPORT_INDEX_OFFSET = SET_ID_OFFSET + SET_ID_LENGTH;
    private static final int REPORT_INDEX_LENGTH = 8;
    // ReqID
    // length: 3 | required
    public static final int REQ_ID_OFFSET = REPORT_INDEX_OFFSET + REPORT_INDEX_LENGTH;
    public static final int REQ_ID_LENGTH = 3;
    // StepTextLen
    // length: 4 | required
    public static final int STEP_TEXT_LEN_OFFSET = REQ_ID_OFFSET + REQ_ID_LENGTH;
    private static final int STEP_TEXT_LEN_LENGTH = 4;
    // ExecRptStepText
    // length: varies | required
    public static final int EXEC_RPT_STEP_TEXT_OFFSET = STEP_TEXT_LEN_OFFSET + STEP_TEXT_LEN_LENGTH;

    private ValuesOmsExecRptFields() {
        throw new UnsupportedOperationException("static class.");
    }

    public static int len(int stepTextLen) {
        // Size is the 23-byte fixed part plus the text length. For example, stepTextLen 10 gives
        // 33. The argument is not range-checked here.
        return EXEC_RPT_STEP_TEXT_OFFSET + stepTextLen;
    }
}
