/*
 * Turns an end-of-stream body for execution reports from a Netty ByteBuf into a
 * ValuesExecRptEndOfStreamBean. deserialize wraps the buffer in the instance's single codec, then
 * copies pbu, setId and maxReportIndex into a new bean and returns it.
 */
package com.galnevel.fea.serializer.values.oms;

import com.galnevel.fea.protocol.values.oms.codec.ValuesOmsExecRptEndOfStreamCodec;
import com.galnevel.fea.serializer.values.IValuesMsgBean;
import com.galnevel.fea.serializer.values.IValuesMsgDeserializer;

import io.netty.buffer.ByteBuf;

/**
 * 执行报告结束报文反序列化器
 *
 */
public class ValuesExecRptEndOfStreamDeserializer
        implements IValuesMsgDeserializer<ValuesExecRptEndOfStreamDeserializer.ValuesExecRptEndOfStreamBean> {

    /**
     * Shared by all calls on this instance; each call rewraps it rather than creating a new codec.
     */
    private ValuesOmsExecRptEndOfStreamCodec endOfStreamCodec = new ValuesOmsExecRptEndOfStreamCodec();

    @Override
    public ValuesExecRptEndOfStreamBean deserialize(ByteBuf byteBuf) {
        // Must precede the accessor calls so that they read from this buffer.
        endOfStreamCodec.wrapDecoder(byteBuf);
        ValuesExecRptEndOfStreamBean endOfStreamBean = new ValuesExecRptEndOfStreamBean();

        endOfStreamBean.pbu = endOfStreamCodec.pbu();
        endOfStreamBean.setId = endOfStreamCodec.setId();
        endOfStreamBean.maxReportIndex = endOfStreamCodec.maxReportIndex();

        return endOfStreamBean;
    }

    /**
     * Holds the three decoded values; maxReportIndex is a long, the same width as reportIndex in
     * ValuesExecRptBean.
     */
    public static class ValuesExecRptEndOfStreamBean implements IValuesMsgBean {
        private String pbu;
        private String setId;
        private long maxReportIndex;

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

        public long getMaxReportIndex() {
            return maxReportIndex;
        }

        public void setMaxReportIndex(long maxReportIndex) {
            this.maxReportIndex = maxReportIndex;
        }
    }
}
