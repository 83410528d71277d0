package com.galnevel.fea.serializer.values;

import io.netty.buffer.ByteBuf;

/**
 * 国债现货报文反序列化器接口
 *
 */
public interface IValuesMsgDeserializer<T extends IValuesMsgBean> {
    /**
     * 解码构造对象
     *
     * @param byteBuf 编码字节
     * @return 业务报文对象
     */
    T deserialize(ByteBuf byteBuf);
}
