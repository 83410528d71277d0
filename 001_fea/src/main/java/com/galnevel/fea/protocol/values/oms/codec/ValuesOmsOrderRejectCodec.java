/*
 * Reads the fixed-size OrderReject body fields from a wrapped ByteBuf at absolute offsets from
 * ValuesOmsOrderRejectFields. The decoder wrap stores the buffer unchanged. The encoder wrap also
 * moves the writer index to bodyLength. Getters do not move any index.
 */
package com.galnevel.fea.protocol.values.oms.codec;

import com.galnevel.fea.AuxiliaryConstant;
import com.galnevel.fea.protocol.CodecHelper;
import com.galnevel.fea.protocol.IValuesCodec;
import com.galnevel.fea.protocol.values.oms.msg.ValuesOmsOrderRejectFields;

import io.netty.buffer.ByteBuf;

public class ValuesOmsOrderRejectCodec implements IValuesCodec {
    private ByteBuf byteBuf;

    @Override
    public ValuesOmsOrderRejectCodec wrapEncoder(ByteBuf bodyBuf, int bodyLength){
        // Netty's writerIndex returns the same buffer, so the field holds the caller's buffer. It
        // throws IndexOutOfBoundsException if bodyLength is below the reader index or above
        // capacity.
        this.byteBuf = bodyBuf.writerIndex(bodyLength);
        return this;
    }

    @Override
    public ValuesOmsOrderRejectCodec wrapDecoder(ByteBuf bodyBuf) {
        this.byteBuf = bodyBuf;
        return this;
    }

    public String reqID() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsOrderRejectFields.REQ_ID_OFFSET,
                ValuesOmsOrderRejectFields.REQ_ID_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    public String bizPbu() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsOrderRejectFields.BIZ_PBU_OFFSET,
                ValuesOmsOrderRejectFields.BIZ_PBU_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    public String reff() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsOrderRejectFields.REFF_OFFSET,
                ValuesOmsOrderRejectFields.REFF_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    public int remark() {
        // Remark is a 4-byte int at offset 18 (3 + 5 + 10), not text, so it is read with getInt.
        return byteBuf.getInt(ValuesOmsOrderRejectFields.REMARK_OFFSET);
    }
}
