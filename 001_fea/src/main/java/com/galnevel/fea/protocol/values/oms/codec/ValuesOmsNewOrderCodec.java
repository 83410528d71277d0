/*
 * Reads the fields of a NewOrder body from a Netty ByteBuf at fixed absolute offsets taken from
 * ValuesOmsNewOrderFields. Either wrap method stores the buffer, and each getter then reads from
 * it, so a wrap call must come first. Getters never move the reader index. Text fields go through
 * CodecHelper.decodeFixedLengthString with the VALUES charset.
 */
package com.galnevel.fea.protocol.values.oms.codec;

import com.galnevel.fea.AuxiliaryConstant;
import com.galnevel.fea.protocol.CodecHelper;
import com.galnevel.fea.protocol.IValuesCodec;
import com.galnevel.fea.protocol.values.oms.msg.ValuesOmsNewOrderFields;

import io.netty.buffer.ByteBuf;

public class ValuesOmsNewOrderCodec implements IValuesCodec {
    private ByteBuf byteBuf;

    @Override
    public ValuesOmsNewOrderCodec wrapEncoder(ByteBuf bodyBuf, int bodyLength){
        // bodyLength is not used here, so the writer index stays where the caller left it.
        this.byteBuf = bodyBuf;
        return this;
    }

    @Override
    public ValuesOmsNewOrderCodec wrapDecoder(ByteBuf bodyBuf) {
        this.byteBuf = bodyBuf;
        return this;
    }

    public String reqID() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsNewOrderFields.REQ_ID_OFFSET,
                ValuesOmsNewOrderFields.REQ_ID_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    public String securityID() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsNewOrderFields.SECURITY_ID_OFFSET,
                ValuesOmsNewOrderFields.SECURITY_ID_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    public String bizPbu() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsNewOrderFields.BIZ_PBU_OFFSET,
                ValuesOmsNewOrderFields.BIZ_PBU_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    public String reff() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsNewOrderFields.REFF_OFFSET,
                ValuesOmsNewOrderFields.REFF_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    public int stepTextLen() {
        // getInt reads a big-endian int at absolute offset 26, which is 3 + 8 + 5 + 10.
        return byteBuf.getInt(ValuesOmsNewOrderFields.STEP_TEXT_LEN_OFFSET);
    }

    public String reqStepText() {
        // The text length is read from the message itself, so the text covers bytes 30 to 30 +
        // stepTextLen - 1. For example, a StepTextLen of 12 reads bytes 30 to 41.
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsNewOrderFields.REQ_STEP_TEXT_OFFSET,
                stepTextLen(), AuxiliaryConstant.VALUES_CHARSET);
    }

}
