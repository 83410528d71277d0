/*
 * Reads the general response body from a stored buffer: request ID, PBU, a reference string, a
 * remark code and a variable-length step text. Fixed fields sit at constant offsets from index 0,
 * and the text's byte count comes from the stepTextLen field. Only getters exist, so wrapEncoder
 * just positions the writer index and stores the buffer.
 */
package com.galnevel.fea.protocol.values.oms.codec;

import com.galnevel.fea.AuxiliaryConstant;
import com.galnevel.fea.protocol.CodecHelper;
import com.galnevel.fea.protocol.IValuesCodec;
import com.galnevel.fea.protocol.values.oms.msg.ValuesOmsGeneralRespFields;

import io.netty.buffer.ByteBuf;

/**
 * 对应 ValuesMsgTypeEnum.GENERAL_RESP (21)
 */
public class ValuesOmsGeneralRespCodec implements IValuesCodec {

    private ByteBuf byteBuf;

    @Override
    public ValuesOmsGeneralRespCodec wrapEncoder(ByteBuf bodyByteBuf, int bodyLength) {
        byteBuf = bodyByteBuf.writerIndex(bodyLength);
        return this;
    }

    @Override
    public ValuesOmsGeneralRespCodec wrapDecoder(ByteBuf bodyByteBuf) {
        byteBuf = bodyByteBuf;
        return this;
    }

    public String reqID() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsGeneralRespFields.REQ_ID_OFFSET,
                ValuesOmsGeneralRespFields.REQ_ID_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    public String bizPbu() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsGeneralRespFields.BIZ_PBU_OFFSET,
                ValuesOmsGeneralRespFields.BIZ_PBU_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    public String reff() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsGeneralRespFields.REFF_OFFSET,
                ValuesOmsGeneralRespFields.REFF_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    /**
     * Four-byte integer read at its fixed offset; its meaning is left to the caller.
     */
    public int remark() {
        return byteBuf.getInt(ValuesOmsGeneralRespFields.REMARK_OFFSET);
    }

    public int stepTextLen() {
        return byteBuf.getInt(ValuesOmsGeneralRespFields.STEP_TEXT_LEN_OFFSET);
    }

    /**
     * The text length is read from the buffer on each call. A count of 0 yields an empty string, a
     * negative one throws IllegalArgumentException, and one beyond capacity throws
     * IndexOutOfBoundsException.
     */
    public String respStepText() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsGeneralRespFields.RESP_STEP_TEXT_OFFSET,
                stepTextLen(), AuxiliaryConstant.VALUES_CHARSET);
    }

}
