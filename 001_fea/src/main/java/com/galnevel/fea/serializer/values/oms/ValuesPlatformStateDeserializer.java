/*
 * Turns a platform state body from a Netty ByteBuf into a ValuesPlatformStateBean. deserialize
 * wraps the buffer in the instance's codec and copies the platform ID and state into a new bean.
 */
package com.galnevel.fea.serializer.values.oms;

import com.galnevel.fea.protocol.values.oms.codec.ValuesOmsPlatformStateCodec;
import com.galnevel.fea.serializer.values.IValuesMsgBean;
import com.galnevel.fea.serializer.values.IValuesMsgDeserializer;

import io.netty.buffer.ByteBuf;

/**
 * 平台状态消息反序列化器
 *
 */
public class ValuesPlatformStateDeserializer
        implements IValuesMsgDeserializer<ValuesPlatformStateDeserializer.ValuesPlatformStateBean> {

    /**
     * One codec per deserializer, rewrapped on each call.
     */
    private ValuesOmsPlatformStateCodec platformStateCodec = new ValuesOmsPlatformStateCodec();

    @Override
    public ValuesPlatformStateBean deserialize(ByteBuf byteBuf) {
        // Wrapping first makes the two reads below use this buffer.
        platformStateCodec.wrapDecoder(byteBuf);
        ValuesPlatformStateBean platformStateBean = new ValuesPlatformStateBean();

        // platformId is a short, as in ValuesExecRptInfoBean.
        platformStateBean.platformId = platformStateCodec.platformID();
        platformStateBean.platformState = platformStateCodec.platformState();

        return platformStateBean;
    }

    /**
     * 平台状态消息体
     */
    public static class ValuesPlatformStateBean implements IValuesMsgBean {
        private short platformId;
        /**
         * platformState is kept as a raw int; no mapping to named states happens here.
         */
        private int platformState;

        public short getPlatformId() {
            return platformId;
        }

        public void setPlatformId(short platformId) {
            this.platformId = platformId;
        }

        public int getPlatformState() {
            return platformState;
        }

        public void setPlatformState(int platformState) {
            this.platformState = platformState;
        }
    }
}
