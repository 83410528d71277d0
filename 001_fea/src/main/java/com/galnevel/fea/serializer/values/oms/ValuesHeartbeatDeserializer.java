/*
 * Produces an empty ValuesHeartbeatBean for a heartbeat, which carries no fields.
 */
package com.galnevel.fea.serializer.values.oms;

import com.galnevel.fea.serializer.values.IValuesMsgBean;
import com.galnevel.fea.serializer.values.IValuesMsgDeserializer;

import io.netty.buffer.ByteBuf;

/**
 * 心跳报文反序列化器
 *
 */
public class ValuesHeartbeatDeserializer
        implements IValuesMsgDeserializer<ValuesHeartbeatDeserializer.ValuesHeartbeatBean> {

    @Override
    public ValuesHeartbeatBean deserialize(ByteBuf byteBuf) {
        // The buffer is never read, so its reader index stays where the caller left it.
        return new ValuesHeartbeatBean();
    }

    public static class ValuesHeartbeatBean implements IValuesMsgBean {
    }
}
