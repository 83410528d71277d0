package com.galnevel.fea.protocol.values.oms.codec;

import com.galnevel.fea.AuxiliaryConstant;
import com.galnevel.fea.protocol.CodecHelper;
import com.galnevel.fea.protocol.IValuesCodec;

import io.netty.buffer.ByteBuf;

/**
 * 对应 ValuesMsgTypeEnum.EXEC_RPT_END_OF_STREAM
 */
public class ValuesOmsExecRptEndOfStreamCodec implements IValuesCodec {

    private ByteBuf byteBuf;

    @Override
    public ValuesOmsExecRptEndOfStreamCodec wrapEncoder(ByteBuf bodyByteBuf, int bodyLength) {
        // Fields are set by absolute offset, so bodyLength must be at least 16.
        byteBuf = bodyByteBuf.writerIndex(bodyLength);
        return this;
    }

    @Override
    public ValuesOmsExecRptEndOfStreamCodec wrapDecoder(ByteBuf bodyByteBuf) {
        byteBuf = bodyByteBuf;
        return this;
    }

    /**
     * Layout: pbu 0-4, setId 5-7, maxReportIndex 8-15 as a big-endian long.
     */
    public String pbu() {
        return CodecHelper.decodeFixedLengthString(byteBuf, 0, 5, AuxiliaryConstant.VALUES_CHARSET);
    }

    /**
     * Longer strings are cut to 5 bytes and shorter ones padded with spaces.
     */
    public ValuesOmsExecRptEndOfStreamCodec pbu(String pbu) {
        CodecHelper.encodeFixedLengthString(byteBuf, 0, pbu, 5, AuxiliaryConstant.VALUES_CHARSET);
        return this;
    }

    public String setId() {
        return CodecHelper.decodeFixedLengthString(byteBuf, 5, 3, AuxiliaryConstant.VALUES_CHARSET);
    }

    public ValuesOmsExecRptEndOfStreamCodec setId(String setId) {
        CodecHelper.encodeFixedLengthString(byteBuf, 5, setId, 3, AuxiliaryConstant.VALUES_CHARSET);
        return this;
    }

    public long maxReportIndex() {
        return byteBuf.getLong(8);
    }

    public ValuesOmsExecRptEndOfStreamCodec maxReportIndex(long maxReportIndex)
    {
        // Written at a fixed offset; the writerIndex set in wrapEncoder is not moved.
        byteBuf.setLong(8, maxReportIndex);
        return this;
    }
}
