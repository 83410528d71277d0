/*
 * Turns an execution report sync request body from a Netty ByteBuf into a
 * ValuesExecRptIndexSyncBean. deserialize wraps the buffer in the instance's codec, then copies
 * pbu, setId, nextRptIndex and remark into a new bean and returns it.
 */
package com.galnevel.fea.serializer.values.oms;

import com.galnevel.fea.protocol.values.oms.codec.ValuesOmsExecRptIndexSyncCodec;
import com.galnevel.fea.serializer.values.IValuesMsgBean;
import com.galnevel.fea.serializer.values.IValuesMsgDeserializer;

import io.netty.buffer.ByteBuf;

/**
 * 执行报告同步请求消息反序列化器
 *
 */
public class ValuesExecRptIndexSyncDeserializer
        implements IValuesMsgDeserializer<ValuesExecRptIndexSyncDeserializer.ValuesExecRptIndexSyncBean> {

    private ValuesOmsExecRptIndexSyncCodec omsExecRptIndexSyncCodec = new ValuesOmsExecRptIndexSyncCodec();

    @Override
    public ValuesExecRptIndexSyncBean deserialize(ByteBuf encodeBuf) {
        // Called first so the accessors below read the buffer just passed in; the parameter is
        // named encodeBuf here but plays the same role as byteBuf in the other deserializers.
        omsExecRptIndexSyncCodec.wrapDecoder(encodeBuf);
        ValuesExecRptIndexSyncBean execRptIndexSyncBean = new ValuesExecRptIndexSyncBean();
        execRptIndexSyncBean.pbu = omsExecRptIndexSyncCodec.pbu();
        execRptIndexSyncBean.setId = omsExecRptIndexSyncCodec.setId();
        // nextRptIndex is a long, the same width as reportIndex in ValuesExecRptBean and
        // maxReportIndex in the end-of-stream bean.
        execRptIndexSyncBean.nextRptIndex = omsExecRptIndexSyncCodec.nextRptIndex();
        execRptIndexSyncBean.remark = omsExecRptIndexSyncCodec.remark();

        return execRptIndexSyncBean;
    }

    /**
     * 执行报告同步请求消息体
     */
    public static class ValuesExecRptIndexSyncBean implements IValuesMsgBean {
        private String pbu;
        private String setId;
        private long nextRptIndex;
        /**
         * remark is kept as a plain int; no meaning is given to its values here.
         */
        private int remark;

        public String getPbu() {
            return pbu;
        }

        public void setPbu(String pbu) {
            this.pbu = pbu;
        }

        public String getSetId() {
            return setId;
        }

        public void setSetId(String setId) {
            this.setId = setId;
        }

        public long getNextRptIndex() {
            return nextRptIndex;
        }

        public void setNextRptIndex(long nextRptIndex) {
            this.nextRptIndex = nextRptIndex;
        }

        public int getRemark() {
            return remark;
        }

        public void setRemark(int remark) {
            this.remark = remark;
        }
    }
}
