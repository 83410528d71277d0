/*
 * Turns a new order request body from a Netty ByteBuf into a ValuesOrderReqBean. deserialize wraps
 * the buffer in the instance's codec, then copies reqId, securityId, bizPbu, reff, the step text
 * length and reqStepText into a new bean. The bean's name differs from the deserializer's, so
 * other code refers to it as ValuesNewOrderDeserializer.ValuesOrderReqBean.
 */
package com.galnevel.fea.serializer.values.oms;

import com.galnevel.fea.protocol.values.oms.codec.ValuesOmsNewOrderCodec;
import com.galnevel.fea.serializer.values.IValuesMsgBean;
import com.galnevel.fea.serializer.values.IValuesMsgDeserializer;

import io.netty.buffer.ByteBuf;

/**
 * 新订单请求消息反序列化器
 *
 */
public class ValuesNewOrderDeserializer implements IValuesMsgDeserializer<ValuesNewOrderDeserializer.ValuesOrderReqBean> {

    /**
     * Created once per deserializer and rewrapped on each call.
     */
    private ValuesOmsNewOrderCodec omsNewOrderCodec = new ValuesOmsNewOrderCodec();

    @Override
    public ValuesOrderReqBean deserialize(ByteBuf byteBuf) {
        // Must be the first step; the accessors below read from the buffer this call wraps.
        omsNewOrderCodec.wrapDecoder(byteBuf);

        ValuesOrderReqBean orderReqBean = new ValuesOrderReqBean();
        // The nested bean's private fields are set directly from the enclosing class, without the
        // setters.
        orderReqBean.reqId = omsNewOrderCodec.reqID();
        orderReqBean.securityId = omsNewOrderCodec.securityID();
        orderReqBean.bizPbu = omsNewOrderCodec.bizPbu();
        orderReqBean.reff = omsNewOrderCodec.reff();
        // The length is copied as decoded, not derived from reqStepText.
        orderReqBean.stepTextLength = omsNewOrderCodec.stepTextLen();
        orderReqBean.reqStepText = omsNewOrderCodec.reqStepText();

        return orderReqBean;
    }

    /**
     * 请求消息体
     */
    public static class ValuesOrderReqBean implements IValuesMsgBean {
        private String reqId;
        /**
         * securityId appears only in this request bean; the reject and general response beans
         * carry reqId, bizPbu and reff but no security ID.
         */
        private String securityId;
        private String bizPbu;
        private String reff;
        private int stepTextLength;
        private String reqStepText;

        public String getReqId() {
            return reqId;
        }

        public void setReqId(String reqId) {
            this.reqId = reqId;
        }

        public String getSecurityId() {
            return securityId;
        }

        public void setSecurityId(String securityId) {
            this.securityId = securityId;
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

        public int getStepTextLength() {
            return stepTextLength;
        }

        public void setStepTextLength(int stepTextLength) {
            this.stepTextLength = stepTextLength;
        }

        public String getReqStepText() {
            return reqStepText;
        }

        public void setReqStepText(String reqStepText) {
            this.reqStepText = reqStepText;
        }
    }
}
