/*
 * Pairs a message type code, an optional sequence number and a body buffer, and forwards reference
 * counting to that buffer. The two-argument constructor leaves msgId at 0.
 */
package com.galnevel.fea.protocol;

import io.netty.buffer.ByteBuf;

/**
 * 业务消息的包装类
 * 封装了消息类型和序列号信息
 */
public final class MsgWrapper {

    private int msgType;

    /** 消息流水号 */
    private long msgId;

    private ByteBuf bodyByteBuf;

    public MsgWrapper(int msgType, ByteBuf bodyByteBuf) {
        this.msgType = msgType;
        this.bodyByteBuf = bodyByteBuf;
    }

    public MsgWrapper(int msgType, long msgId, ByteBuf bodyByteBuf) {
        this.msgType = msgType;
        this.msgId = msgId;
        this.bodyByteBuf = bodyByteBuf;
    }

    /**
     * Each retain raises the body's Netty reference count and needs a matching release.
     */
    public void retain() {
        this.bodyByteBuf.retain();
    }

    /**
     * 用完记得释放, 否则内存泄漏
     */
    public void release()
    {
        // When the count reaches zero the buffer is freed, so the body must not be read
        // afterwards.
        this.bodyByteBuf.release();
    }

    public int getMsgType() {
        return msgType;
    }

    public long getMsgId() {
        return msgId;
    }

    public ByteBuf getBodyByteBuf() {
        return bodyByteBuf;
    }

    /**
     * Only msgType is printed; msgId and the body are left out.
     */
    @Override
    public String toString() {
        return "MsgWrapper{"
                + "msgType=" + msgType
                + '}';
    }
}
