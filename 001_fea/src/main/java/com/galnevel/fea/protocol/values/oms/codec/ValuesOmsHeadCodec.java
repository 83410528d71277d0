package com.galnevel.fea.protocol.values.oms.codec;

import com.galnevel.fea.protocol.values.oms.msg.ValuesOmsHeadFields;

import io.netty.buffer.ByteBuf;

/**
 * Reads and writes the fixed message header: type 0-3, sequence 4-7, body length 8-11.
 */
public class ValuesOmsHeadCodec {

    private ByteBuf byteBuf;

    /**
     * Needs the whole frame, header first, because sliceBody reads after the header.
     */
    public void wrapDecoder(ByteBuf byteBuf) {
        this.byteBuf = byteBuf;
    }

    public ValuesOmsHeadCodec wrapEncoder(ByteBuf byteBuf, int headLen) {
        this.byteBuf = byteBuf.writerIndex(headLen);
        return this;
    }

    /**
     * The slice shares memory and reference count with the frame, so releasing the frame makes the
     * body unusable.
     */
    public ByteBuf sliceBody() {
        return this.byteBuf.slice(ValuesOmsHeadFields.len(), msgBodyLen());
    }

    public int msgType() {
        return byteBuf.getInt(0);
    }

    public ValuesOmsHeadCodec msgType(int msgType) {
        byteBuf.setInt(0, msgType);
        return this;
    }

    public int msgSeqNum() {
        return byteBuf.getInt(4);
    }

    public ValuesOmsHeadCodec msgSeqNum(int msgSeqNum) {
        byteBuf.setInt(4, msgSeqNum);
        return this;
    }

    /**
     * Taken from the wire as is; a negative or too-large value makes sliceBody throw.
     */
    public int msgBodyLen() {
        return byteBuf.getInt(8);
    }

    public ValuesOmsHeadCodec msgBodyLen(int msgBodyLen) {
        byteBuf.setInt(8, msgBodyLen);
        return this;
    }
}
