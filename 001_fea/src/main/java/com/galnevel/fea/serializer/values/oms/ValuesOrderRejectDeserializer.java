/*
 * Turns an order reject body from a Netty ByteBuf into a ValuesOrderRejectBean. deserialize wraps
 * the buffer in the instance's codec and copies reqId, bizPbu, reff and remark into a new bean.
 */
package com.galnevel.fea.serializer.values.oms;

import com.galnevel.fea.protocol.values.oms.codec.ValuesOmsOrderRejectCodec;
import com.galnevel.fea.serializer.values.IValuesMsgBean;
import com.galnevel.fea.serializer.values.IValuesMsgDeserializer;

import io.netty.buffer.ByteBuf;

/**
 * 新订单请求被拒绝反序列化器
 *
 */
public class ValuesOrderRejectDeserializer
        implements IValuesMsgDeserializer<ValuesOrderRejectDeserializer.ValuesOrderRejectBean> {

    /**
     * Reused across calls, rewrapped each time.
     */
    private ValuesOmsOrderRejectCodec orderRejectCodec = new ValuesOmsOrderRejectCodec();

    @Override
    public ValuesOrderRejectBean deserialize(ByteBuf byteBuf) {
        // Wraps before reading so the four accessors draw on this buffer.
        orderRejectCodec.wrapDecoder(byteBuf);

        ValuesOrderRejectBean orderRejectBean = new ValuesOrderRejectBean();
        // These three fields carry the same names as in ValuesOrderReqBean; unlike the general
        // response, no step text follows remark.
        orderRejectBean.reqId = orderRejectCodec.reqID();
        orderRejectBean.bizPbu = orderRejectCodec.bizPbu();
        orderRejectBean.reff = orderRejectCodec.reff();
        orderRejectBean.remark = orderRejectCodec.remark();

        return orderRejectBean;
    }

    /**
     * 新订单请求被拒绝消息体
     */
    public static class ValuesOrderRejectBean implements IValuesMsgBean {
        private String reqId;
        private String bizPbu;
        private String reff;
        /**
         * remark is an int; its values are not interpreted here.
         */
        private int remark;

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
    }
}
