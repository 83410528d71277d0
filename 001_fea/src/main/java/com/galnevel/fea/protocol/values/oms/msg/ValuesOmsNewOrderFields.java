/*
 * Offsets used by ValuesOmsNewOrderCodec. ReqID has 3 bytes at 0, SecurityID 8 at 3, BizPbu 5 at
 * 11, Reff 10 at 16, and StepTextLen 4 at 26. The step text follows at 30.
 */
package com.galnevel.fea.protocol.values.oms.msg;

// NewOrder
public class ValuesOmsNewOrderFields {
    // ReqID
    // length: 3 | required
    public static final int REQ_ID_OFFSET = 0;
    public static final int REQ_ID_LENGTH = 3;
    // SecurityID
    // length: 8 | required
    public static final int SECURITY_ID_OFFSET = REQ_ID_OFFSET + REQ_ID_LENGTH;
    public static final int SECURITY_ID_LENGTH = 8;
    // BizPbu
    // length: 5 | required
    public static final int BIZ_PBU_OFFSET = SECURITY_ID_OFFSET + SECURITY_ID_LENGTH;
    public static final int BIZ_PBU_LENGTH = 5;
    // Reff
    // length: 10 | required
    public static final int REFF_OFFSET = BIZ_PBU_OFFSET + BIZ_PBU_LENGTH;
    public static final int REFF_LENGTH = 10;
    // StepTextLen
    // length: 4 | required
    public static final int STEP_TEXT_LEN_OFFSET = REFF_OFFSET + REFF_LENGTH;
    /**
     * StepTextLen takes 4 bytes, so the text starts at 30. The body size is 30 plus the
     * StepTextLen value, for example 42 for 12 bytes of text.
     */
    private static final int STEP_TEXT_LENGTH = 4;
    // ReqStepText
    // length: \ required
    public static final int REQ_STEP_TEXT_OFFSET = STEP_TEXT_LEN_OFFSET + STEP_TEXT_LENGTH;

    private ValuesOmsNewOrderFields() {
        throw new UnsupportedOperationException("static class.");
    }

    // len: varies
}
