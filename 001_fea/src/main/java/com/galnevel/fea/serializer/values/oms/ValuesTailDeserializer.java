/*
 * Decodes a message tail from a Netty buffer into a bean. The shared codec field is first pointed
 * at the buffer, then its checksum is read and copied into a new ValuesTailBean, which is
 * returned.
 */
package com.galnevel.fea.serializer.values.oms;

import com.galnevel.fea.protocol.values.oms.codec.ValuesOmsTailCodec;
import com.galnevel.fea.serializer.values.IValuesMsgBean;
import com.galnevel.fea.serializer.values.IValuesMsgDeserializer;

import io.netty.buffer.ByteBuf;

/**
 * 报文尾反序列化器
 *
 */
public class ValuesTailDeserializer implements IValuesMsgDeserializer<ValuesTailDeserializer.ValuesTailBean> {

    private ValuesOmsTailCodec omsTailCodec = new ValuesOmsTailCodec();

    @Override
    public ValuesTailBean deserialize(ByteBuf byteBuf) {
        // Wrapping comes first so that checkSum reads from this buffer, not from one wrapped by an
        // earlier call.
        omsTailCodec.wrapDecoder(byteBuf);

        ValuesTailBean tailBean = new ValuesTailBean();
        tailBean.checkSum = omsTailCodec.checkSum();

        return tailBean;
    }

    public static class ValuesTailBean implements IValuesMsgBean {
        private int checkSum;

        public int getCheckSum() {
            return checkSum;
        }

        public void setCheckSum(int checkSum) {
            this.checkSum = checkSum;
        }
    }
}
