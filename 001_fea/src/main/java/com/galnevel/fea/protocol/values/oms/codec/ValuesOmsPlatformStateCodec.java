/*
 * Reads the two short fields of a PlatformState body, platform ID at offset 0 and state at offset
 * 2, from a wrapped ByteBuf. wrapEncoder also sets the writer index to bodyLength.
 */
package com.galnevel.fea.protocol.values.oms.codec;

import com.galnevel.fea.protocol.IValuesCodec;
import com.galnevel.fea.protocol.values.oms.msg.ValuesOmsPlatformStateFields;

import io.netty.buffer.ByteBuf;

public class ValuesOmsPlatformStateCodec implements IValuesCodec {
    private ByteBuf bodyByteBuf;

    @Override
    public ValuesOmsPlatformStateCodec wrapEncoder(ByteBuf bodyBuf, int bodyLength) {
        bodyByteBuf = bodyBuf.writerIndex(bodyLength);
        return this;
    }

    @Override
    public ValuesOmsPlatformStateCodec wrapDecoder(ByteBuf bodyBuf) {
        this.bodyByteBuf = bodyBuf;
        return this;
    }

    public short platformID() {
        // getShort is absolute and big-endian, and it leaves the reader index unchanged.
        return bodyByteBuf.getShort(ValuesOmsPlatformStateFields.PLATFORM_ID_OFFSET);
    }

    public short platformState() {
        return bodyByteBuf.getShort(ValuesOmsPlatformStateFields.PLATFORM_STATE_OFFSET);
    }
}
