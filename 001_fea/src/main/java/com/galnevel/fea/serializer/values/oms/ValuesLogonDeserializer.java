/*
 * Turns a logon body from a Netty ByteBuf into a ValuesLogonBean. deserialize wraps the buffer in
 * the instance's codec and copies senderCompId, targetCompId, heartBtInt, prtclVersion, tradeDate
 * and qSize into a new bean.
 */
package com.galnevel.fea.serializer.values.oms;

import com.galnevel.fea.protocol.values.oms.codec.ValuesOmsLogonCodec;
import com.galnevel.fea.serializer.values.IValuesMsgBean;
import com.galnevel.fea.serializer.values.IValuesMsgDeserializer;

import io.netty.buffer.ByteBuf;

/**
 * 登录报文反序列化器
 *
 */
public class ValuesLogonDeserializer implements IValuesMsgDeserializer<ValuesLogonDeserializer.ValuesLogonBean> {

    /**
     * One codec per deserializer, rewrapped on each call.
     */
    private ValuesOmsLogonCodec omsLogonCodec = new ValuesOmsLogonCodec();

    @Override
    public ValuesLogonBean deserialize(ByteBuf byteBuf) {
        // Runs before the accessors so that they read this buffer.
        omsLogonCodec.wrapDecoder(byteBuf);

        ValuesLogonBean logonBean = new ValuesLogonBean();
        logonBean.senderCompId = omsLogonCodec.senderCompID();
        logonBean.targetCompId = omsLogonCodec.targetCompID();
        // heartBtInt is held as a short, so only values from -32768 to 32767 fit.
        logonBean.heartBtInt = omsLogonCodec.heartBtInt();
        logonBean.prtclVersion = omsLogonCodec.prtclVersion();
        // tradeDate is held as a plain int rather than a date type; no parsing happens here.
        logonBean.tradeDate = omsLogonCodec.tradeDate();
        // The codec accessor is named qsize, while the field and its getqSize and setqSize
        // accessors use qSize.
        logonBean.qSize = omsLogonCodec.qsize();

        return logonBean;
    }

    /**
     * deserialize writes every field directly without going through these setters.
     */
    public static class ValuesLogonBean implements IValuesMsgBean {
        private String senderCompId;
        private String targetCompId;
        private short heartBtInt;
        private String prtclVersion;
        private int tradeDate;
        private int qSize;

        public String getSenderCompId() {
            return senderCompId;
        }

        public void setSenderCompId(String senderCompId) {
            this.senderCompId = senderCompId;
        }

        public String getTargetCompId() {
            return targetCompId;
        }

        public void setTargetCompId(String targetCompId) {
            this.targetCompId = targetCompId;
        }

        public short getHeartBtInt() {
            return heartBtInt;
        }

        public void setHeartBtInt(short heartBtInt) {
            this.heartBtInt = heartBtInt;
        }

        public String getPrtclVersion() {
            return prtclVersion;
        }

        public void setPrtclVersion(String prtclVersion) {
            this.prtclVersion = prtclVersion;
        }

        public int getTradeDate() {
            return tradeDate;
        }

        public void setTradeDate(int tradeDate) {
            this.tradeDate = tradeDate;
        }

        public int getqSize() {
            return qSize;
        }

        public void setqSize(int qSize) {
            this.qSize = qSize;
        }
    }
}
