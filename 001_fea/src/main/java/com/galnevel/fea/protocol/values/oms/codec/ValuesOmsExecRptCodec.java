/*
 * Flyweight view over an execution report body. wrapDecoder stores the buffer, and each getter
 * reads one field at a fixed offset from index 0, so the buffer must start at the body's first
 * byte. The step text is variable-length, and its byte count is taken from the stepTextLen field.
 * Getters use absolute reads, so they can be called in any order or repeatedly, and one instance
 * can be rewrapped for the next message.
 */
package com.galnevel.fea.protocol.values.oms.codec;

import com.galnevel.fea.AuxiliaryConstant;
import com.galnevel.fea.protocol.CodecHelper;
import com.galnevel.fea.protocol.IValuesCodec;
import com.galnevel.fea.protocol.values.oms.msg.ValuesOmsExecRptFields;

import io.netty.buffer.ByteBuf;

/**
 * 对应 ValuesMsgTypeEnum.EXEC_RPT (20)
 *
 * Decoder Only
 */
public class ValuesOmsExecRptCodec implements IValuesCodec {

    private ByteBuf byteBuf;

    @Override
    public ValuesOmsExecRptCodec wrapEncoder(ByteBuf bodyByteBuf, int bodyLength) {
        // writerIndex returns the same buffer, so this marks bodyLength bytes as written and keeps
        // that buffer. It throws if bodyLength exceeds capacity.
        byteBuf = bodyByteBuf.writerIndex(bodyLength);
        return this;
    }

    @Override
    public ValuesOmsExecRptCodec wrapDecoder(ByteBuf bodyByteBuf) {
        byteBuf = bodyByteBuf;
        return this;
    }

    public String pbu() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsExecRptFields.PBU_OFFSET,
                ValuesOmsExecRptFields.PBU_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    public String setID() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsExecRptFields.SET_ID_OFFSET,
                ValuesOmsExecRptFields.SET_ID_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    /**
     * Eight-byte read in the buffer's byte order, which is big-endian by default in Netty.
     */
    public long reportIndex() {
        return byteBuf.getLong(ValuesOmsExecRptFields.REPORT_INDEX_OFFSET);
    }

    public String reqID() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsExecRptFields.REQ_ID_OFFSET,
                ValuesOmsExecRptFields.REQ_ID_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    public int stepTextLen() {
        return byteBuf.getInt(ValuesOmsExecRptFields.STEP_TEXT_LEN_OFFSET);
    }

    /**
     * Reads stepTextLen() bytes, e.g. a length of 12 yields 12 bytes of text. A negative length
     * throws IllegalArgumentException, and a length past capacity throws
     * IndexOutOfBoundsException.
     */
    public String execRptStepText() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsExecRptFields.EXEC_RPT_STEP_TEXT_OFFSET,
                stepTextLen(), AuxiliaryConstant.VALUES_CHARSET);
    }
}
