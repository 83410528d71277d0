/*
 * Turns a logout body from a Netty ByteBuf into a ValuesLogoutBean that holds sessionStatus and
 * text, read from the instance's codec after wrapDecoder.
 */
package com.galnevel.fea.serializer.values.oms;

import com.galnevel.fea.protocol.values.oms.codec.ValuesOmsLogoutCodec;
import com.galnevel.fea.serializer.values.IValuesMsgBean;
import com.galnevel.fea.serializer.values.IValuesMsgDeserializer;

import io.netty.buffer.ByteBuf;

/**
 * 登出报文反序列化器
 *
 */
public class ValuesLogoutDeserializer implements IValuesMsgDeserializer<ValuesLogoutDeserializer.ValuesLogoutBean> {

    private ValuesOmsLogoutCodec logoutCodec = new ValuesOmsLogoutCodec();

    @Override
    public ValuesLogoutBean deserialize(ByteBuf byteBuf) {
        // Wraps before reading so both accessors use this buffer.
        logoutCodec.wrapDecoder(byteBuf);

        ValuesLogoutBean logoutBean = new ValuesLogoutBean();
        logoutBean.sessionStatus = logoutCodec.sessionStatus();
        logoutBean.text = logoutCodec.text();

        return logoutBean;
    }

    /**
     * Has no getters or setters; sessionStatus and text are written only by deserialize, which
     * reaches these private fields because the bean is nested in its class.
     */
    public static class ValuesLogoutBean implements IValuesMsgBean {
        private int sessionStatus;
        private String text;
    }
}
