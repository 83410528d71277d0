/*
 * Turns a message header from a Netty ByteBuf into a ValuesHeadBean. deserialize wraps the buffer
 * in the instance's codec and copies msgType, msgSeqNum and msgBodyLen into a new bean.
 */
package com.galnevel.fea.serializer.values.oms;

import com.galnevel.fea.protocol.values.oms.codec.ValuesOmsHeadCodec;
import com.galnevel.fea.serializer.values.IValuesMsgBean;
import com.galnevel.fea.serializer.values.IValuesMsgDeserializer;

import io.netty.buffer.ByteBuf;

/**
 * 报文头反序列化器
 *
 */
public class ValuesHeadDeserializer implements IValuesMsgDeserializer<ValuesHeadDeserializer.ValuesHeadBean> {

    /**
     * Reused across calls; each call points it at a new buffer through wrapDecoder.
     */
    private ValuesOmsHeadCodec omsHeadCodec = new ValuesOmsHeadCodec();

    @Override
    public ValuesHeadBean deserialize(ByteBuf byteBuf) {
        // Wrapping first makes the three reads below come from this buffer.
        omsHeadCodec.wrapDecoder(byteBuf);

        ValuesHeadBean headBean = new ValuesHeadBean();
        headBean.msgType = omsHeadCodec.msgType();
        headBean.msgSeqNum = omsHeadCodec.msgSeqNum();
        headBean.msgBodyLen = omsHeadCodec.msgBodyLen();

        return headBean;
    }

    /**
     * All three header values are held as int, so a sequence number or body length above
     * Integer.MAX_VALUE cannot be stored.
     */
    public static class ValuesHeadBean implements IValuesMsgBean {
        private int msgType;
        private int msgSeqNum;
        private int msgBodyLen;

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public int getMsgSeqNum() {
            return msgSeqNum;
        }

        public void setMsgSeqNum(int msgSeqNum) {
            this.msgSeqNum = msgSeqNum;
        }

        public int getMsgBodyLen() {
            return msgBodyLen;
        }

        public void setMsgBodyLen(int msgBodyLen) {
            this.msgBodyLen = msgBodyLen;
        }
    }
}
