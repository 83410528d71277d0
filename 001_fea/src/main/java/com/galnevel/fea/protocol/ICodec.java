package com.galnevel.fea.protocol;

import io.netty.buffer.ByteBuf;

/**
 * 消息编解码接口
 * 负责将消息的body部分编解码到网络字节流中
 */
public interface ICodec {
    /**
     * 编码包装
     * @param bodyByteBuf Body部分缓冲区
     * @param bodyLength Body消息长度
     * @return 编码包装体
     */
    ICodec wrapEncoder(ByteBuf bodyByteBuf, int bodyLength);

    /**
     * 解码包装
     * @param bodyByteBuf Body部分的ByteBuf
     * @return 解码包装体
     */
    ICodec wrapDecoder(ByteBuf bodyByteBuf);

    /**
     * 获取reader和write index都正确设置过的ByteBuf
     * @return index正确的ByteBuf
     */
    ByteBuf bodyByteBuf();
}
