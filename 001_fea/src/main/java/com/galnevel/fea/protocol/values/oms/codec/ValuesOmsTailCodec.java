/*
 * Reads and writes the 4-byte checksum trailer in a wrapped ByteBuf. wrapDecoder refuses buffers
 * with fewer readable bytes than the tail length. wrapEncoder sets the writer index to tailLen.
 * One of the wrap methods must run before either checkSum method.
 */
package com.galnevel.fea.protocol.values.oms.codec;

import com.galnevel.fea.protocol.values.oms.msg.ValuesOmsTailFields;

import io.netty.buffer.ByteBuf;

public class ValuesOmsTailCodec {
    private ByteBuf byteBuf;

    public void wrapDecoder(ByteBuf byteBuf) {
        if (byteBuf.readableBytes() < ValuesOmsTailFields.len()) {
            throw new IllegalArgumentException("byteBuf length < "
                    + ValuesOmsTailFields.len());
        }
        this.byteBuf = byteBuf;
    }

    public ValuesOmsTailCodec wrapEncoder(ByteBuf byteBuf, int tailLen) {
        this.byteBuf = byteBuf.writerIndex(tailLen);
        return this;
    }

    public int checkSum() {
        // For example, with 100 readable bytes, beginOffset is 96, and the int is read at absolute
        // index 96 + 0.
        int beginOffset = byteBuf.readableBytes() - ValuesOmsTailFields.len(); // tail sits at the end of the message
        return byteBuf.getInt(beginOffset + ValuesOmsTailFields.CHECK_SUM_OFFSET);
    }

    public ValuesOmsTailCodec checkSum(int chkSum) {
        // The setter writes at absolute offset 0, not counted from the end like the getter. So on
        // encode the wrapped buffer starts at the tail.
        byteBuf.setInt(ValuesOmsTailFields.CHECK_SUM_OFFSET, chkSum);
        return this;
    }
}
