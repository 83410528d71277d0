/*
 * Turns a general response body from a Netty ByteBuf into a ValuesGeneralRespBean. deserialize
 * wraps the buffer in the instance's codec and copies reqId, bizPbu, reff, remark, the step text
 * length and respStepText into a new bean. reqId, bizPbu and reff also appear in the new order
 * request and order reject beans.
 */
package com.galnevel.fea.serializer.values.oms;

import com.galnevel.fea.protocol.values.oms.codec.ValuesOmsGeneralRespCodec;
import com.galnevel.fea.serializer.values.IValuesMsgBean;
import com.galnevel.fea.serializer.values.IValuesMsgDeserializer;

import io.netty.buffer.ByteBuf;

/**
 * 通用响应消息反序列化器
 *
 */
public class ValuesGeneralRespDeserializer
        implements IValuesMsgDeserializer<ValuesGeneralRespDeserializer.ValuesGeneralRespBean> {

    /**
     * Created once and rewrapped on every call rather than built per message.
     */
    private ValuesOmsGeneralRespCodec generalRespCodec = new ValuesOmsGeneralRespCodec();

    @Override
    public ValuesGeneralRespBean deserialize(ByteBuf byteBuf) {
        // Must come before the accessors, which read from the buffer this call hands to the codec.
        generalRespCodec.wrapDecoder(byteBuf);
        ValuesGeneralRespBean generalRespBean = new ValuesGeneralRespBean();

        // Private fields of the nested bean are assigned directly from the enclosing class,
        // bypassing the setters.
        generalRespBean.reqId = generalRespCodec.reqID();
        generalRespBean.bizPbu = generalRespCodec.bizPbu();
        generalRespBean.reff = generalRespCodec.reff();
        generalRespBean.remark = generalRespCodec.remark();
        // The length is copied as decoded, not computed from respStepText, and the two are not
        // compared here.
        generalRespBean.stepTextLength = generalRespCodec.stepTextLen();
        generalRespBean.respStepText = generalRespCodec.respStepText();

        return generalRespBean;
    }

    /**
     * 通用响应消息体
     */
    public static class ValuesGeneralRespBean implements IValuesMsgBean {
        private String reqId;
        private String bizPbu;
        private String reff;
        /**
         * remark is an int here, as in the order reject and index sync beans.
         */
        private int remark;
        private int stepTextLength;
        private String respStepText;

        public String getReqId() {
            return reqId;
        }

        public void setReqId(String reqId) {
            this.reqId = reqId;
        }

        public String getBizPbu() {
            return bizPbu;
        }

        public void setBizPbu(String bizPbu) {
            this.bizPbu = bizPbu;
        }

        public String getReff() {
            return reff;
        }

        public void setReff(String reff) {
            this.reff = reff;
        }

        public int getRemark() {
            return remark;
        }

        public void setRemark(int remark) {
            this.remark = remark;
        }

        public int getStepTextLength() {
            return stepTextLength;
        }

        public void setStepTextLength(int stepTextLength) {
            this.stepTextLength = stepTextLength;
        }

        public String getRespStepText() {
            return respStepText;
        }

        public void setRespStepText(String respStepText) {
            this.respStepText = respStepText;
        }
    }
}
