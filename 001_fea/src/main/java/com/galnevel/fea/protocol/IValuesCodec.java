package com.galnevel.fea.protocol;

import io.netty.buffer.ByteBuf;

/**
 * Values消息编解码接口
 */
public interface IValuesCodec {

    /**
     * 编码包装
     * @param bodyByteBuf Body部分缓冲区
     * @param bodyLength Body消息长度
     * @return 编码包装体
     */
    IValuesCodec wrapEncoder(ByteBuf bodyByteBuf, int bodyLength);

    /**
     * 解码包装
     * @param bodyByteBuf Body部分的ByteBuf
     * @return 解码包装体
     */
    IValuesCodec wrapDecoder(ByteBuf bodyByteBuf);
}
