/*
 * Reads and writes the fixed header of a Values OMS frame: message type, sequence number and body
 * length, each a four-byte integer at a fixed offset. After wrapDecoder on a whole frame,
 * sliceBody cuts out the body that the body codecs then wrap.
 */
package com.galnevel.fea.protocol.values.oms.codec;

import com.galnevel.fea.protocol.values.oms.msg.ValuesOmsHeadFields;

import io.netty.buffer.ByteBuf;

public class ValuesOmsHeadCodec {

    private ByteBuf byteBuf;

    /**
     * Unlike wrapEncoder, this returns nothing, so it cannot start a call chain.
     */
    public void wrapDecoder(ByteBuf byteBuf) {
        this.byteBuf = byteBuf;
    }

    public ValuesOmsHeadCodec wrapEncoder(ByteBuf byteBuf, int headLen) {
        this.byteBuf = byteBuf.writerIndex(headLen);
        return this;
    }

    /**
     * The body starts right after the header and spans the msgBodyLen() bytes read from it, e.g. a
     * length of 40 covers len() to len()+39. The slice shares memory and reference count with the
     * frame.
     */
    public ByteBuf sliceBody() {
        return this.byteBuf.slice(ValuesOmsHeadFields.len(), msgBodyLen());
    }

    public int msgType() {
        return byteBuf.getInt(ValuesOmsHeadFields.MSG_TYPE_OFFSET);
    }

    public ValuesOmsHeadCodec msgType(int msgType) {
        byteBuf.setInt(ValuesOmsHeadFields.MSG_TYPE_OFFSET, msgType);
        return this;
    }

    public int msgSeqNum() {
        return byteBuf.getInt(ValuesOmsHeadFields.MSG_SEQ_NUM_OFFSET);
    }

    public ValuesOmsHeadCodec msgSeqNum(int msgSeqNum) {
        byteBuf.setInt(ValuesOmsHeadFields.MSG_SEQ_NUM_OFFSET, msgSeqNum);
        return this;
    }

    public int msgBodyLen() {
        return byteBuf.getInt(ValuesOmsHeadFields.MSG_BODY_LEN_OFFSET);
    }

    public ValuesOmsHeadCodec msgBodyLen(int msgBodyLen) {
        byteBuf.setInt(ValuesOmsHeadFields.MSG_BODY_LEN_OFFSET, msgBodyLen);
        return this;
    }
}
