/*
 * Byte layout of a body with fixed fields followed by variable text. ReqID has 3 bytes at 0,
 * BizPbu 5 at 3, Reff 10 at 8, the int Remark 4 at 18, and StepTextLen 4 at 22. The step text
 * follows, with its byte count given by StepTextLen.
 */
package com.galnevel.fea.protocol.values.oms.msg;

public class ValuesOmsGeneralRespFields {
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
    // StepTextLen
    // length: 4 | required
    public static final int STEP_TEXT_LEN_OFFSET = REMARK_OFFSET + REMARK_LENGTH;
    /**
     * StepTextLen ends at 26, where RespStepText begins.
     */
    private static final int STEP_TEXT_LEN_LENGTH = 4;
    // RespStepText
    // length: \ required
    public static final int RESP_STEP_TEXT_OFFSET = STEP_TEXT_LEN_OFFSET + STEP_TEXT_LEN_LENGTH;

    private ValuesOmsGeneralRespFields() {
        throw new UnsupportedOperationException("static class.");
    }

    public static int len(int stepTextLen) {
        // For example, stepTextLen 0 gives 26, a body with no text, and stepTextLen 20 gives 46.
        return RESP_STEP_TEXT_OFFSET + stepTextLen;
    }
}
