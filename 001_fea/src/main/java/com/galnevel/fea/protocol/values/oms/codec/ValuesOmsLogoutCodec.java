/*
 * Encodes and decodes the logout body: a four-byte session status and a fixed-width text field,
 * both at constant offsets from index 0 of the stored buffer. wrapEncoder fixes the writer index
 * at the body length before the setters write in place. wrapDecoder only stores the buffer for the
 * getters.
 */
package com.galnevel.fea.protocol.values.oms.codec;

import com.galnevel.fea.AuxiliaryConstant;
import com.galnevel.fea.protocol.CodecHelper;
import com.galnevel.fea.protocol.IValuesCodec;
import com.galnevel.fea.protocol.values.oms.msg.ValuesOmsLogoutFields;

import io.netty.buffer.ByteBuf;

/**
 * 对应 ValuesMsgTypeEnum.LOGOUT (2)
 */
public class ValuesOmsLogoutCodec implements IValuesCodec {

    private ByteBuf bodyByteBuf;

    @Override
    public ValuesOmsLogoutCodec wrapEncoder(ByteBuf bodyByteBuf, int bodyLength) {
        this.bodyByteBuf = bodyByteBuf.writerIndex(bodyLength);
        return this;
    }

    @Override
    public ValuesOmsLogoutCodec wrapDecoder(ByteBuf bodyByteBuf) {
        this.bodyByteBuf = bodyByteBuf;
        return this;
    }

    public int sessionStatus() {
        return bodyByteBuf.getInt(ValuesOmsLogoutFields.SESSION_STATUS_OFFSET);
    }

    public ValuesOmsLogoutCodec sessionStatus(int sessionStatus) {
        bodyByteBuf.setInt(ValuesOmsLogoutFields.SESSION_STATUS_OFFSET, sessionStatus);
        return this;
    }

    /**
     * Text is read at its full TEXT_LENGTH, so padding spaces remain in the result.
     */
    public String text() {
        return CodecHelper.decodeFixedLengthString(bodyByteBuf, ValuesOmsLogoutFields.TEXT_OFFSET,
                ValuesOmsLogoutFields.TEXT_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    /**
     * Null text throws NullPointerException, and longer text is truncated to TEXT_LENGTH bytes
     * with a warning.
     */
    public ValuesOmsLogoutCodec text(String text) {
        CodecHelper.encodeFixedLengthString(bodyByteBuf, ValuesOmsLogoutFields.TEXT_OFFSET, text,
                ValuesOmsLogoutFields.TEXT_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
        return this;
    }
}
