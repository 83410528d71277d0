/*
 * Reads and writes the end-of-stream message body through a stored buffer: PBU, set ID and highest
 * report index, each at a fixed offset from index 0. To encode, wrapEncoder sets the writer index
 * to the body length first. The setters then fill fields with absolute writes and return this, so
 * they can be chained in any order. To decode, wrapDecoder stores the buffer and the getters read
 * the same offsets without moving indexes.
 */
package com.galnevel.fea.protocol.values.oms.codec;

import com.galnevel.fea.AuxiliaryConstant;
import com.galnevel.fea.protocol.CodecHelper;
import com.galnevel.fea.protocol.IValuesCodec;
import com.galnevel.fea.protocol.values.oms.msg.ValuesOmsExecRptEndOfStreamFields;

import io.netty.buffer.ByteBuf;

/**
 * 对应 ValuesMsgTypeEnum.EXEC_RPT_END_OF_STREAM
 */
public class ValuesOmsExecRptEndOfStreamCodec implements IValuesCodec {

    private ByteBuf byteBuf;

    @Override
    public ValuesOmsExecRptEndOfStreamCodec wrapEncoder(ByteBuf bodyByteBuf, int bodyLength) {
        byteBuf = bodyByteBuf.writerIndex(bodyLength);
        return this;
    }

    @Override
    public ValuesOmsExecRptEndOfStreamCodec wrapDecoder(ByteBuf bodyByteBuf) {
        byteBuf = bodyByteBuf;
        return this;
    }

    public String pbu() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsExecRptEndOfStreamFields.PBU_OFFSET,
                ValuesOmsExecRptEndOfStreamFields.PBU_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    /**
     * A null pbu throws NullPointerException. A longer value is cut to PBU_LENGTH bytes with a
     * warning, and a shorter one is space-padded.
     */
    public ValuesOmsExecRptEndOfStreamCodec pbu(String pbu) {
        CodecHelper.encodeFixedLengthString(byteBuf, ValuesOmsExecRptEndOfStreamFields.PBU_OFFSET, pbu,
                ValuesOmsExecRptEndOfStreamFields.PBU_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
        return this;
    }

    public String setId() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsExecRptEndOfStreamFields.SET_ID_OFFSET,
                ValuesOmsExecRptEndOfStreamFields.SET_ID_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    /**
     * Same padding and truncation rules as pbu(String), applied to the set ID field.
     */
    public ValuesOmsExecRptEndOfStreamCodec setId(String setId) {
        CodecHelper.encodeFixedLengthString(byteBuf, ValuesOmsExecRptEndOfStreamFields.SET_ID_OFFSET, setId,
                ValuesOmsExecRptEndOfStreamFields.SET_ID_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
        return this;
    }

    public long maxReportIndex() {
        return byteBuf.getLong(ValuesOmsExecRptEndOfStreamFields.MAX_REPORT_INDEX_OFFSET);
    }

    /**
     * Writes eight bytes at the fixed offset and leaves the writer index set by wrapEncoder
     * unchanged.
     */
    public ValuesOmsExecRptEndOfStreamCodec maxReportIndex(long maxReportIndex)
    {
        byteBuf.setLong(ValuesOmsExecRptEndOfStreamFields.MAX_REPORT_INDEX_OFFSET, maxReportIndex);
        return this;
    }
}
