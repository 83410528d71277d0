/*
 * Turns an execution report body held in a Netty ByteBuf into a ValuesExecRptBean. deserialize
 * hands the buffer to the single codec owned by this instance through wrapDecoder. It then copies
 * pbu, setId, reportIndex, reqId, the step text length and execRptStepText from the codec's
 * accessors into a new bean, which it returns.
 */
package com.galnevel.fea.serializer.values.oms;

import com.galnevel.fea.protocol.values.oms.codec.ValuesOmsExecRptCodec;
import com.galnevel.fea.serializer.values.IValuesMsgBean;
import com.galnevel.fea.serializer.values.IValuesMsgDeserializer;

import io.netty.buffer.ByteBuf;

/**
 * 执行报告消息反序列化器
 *
 */
public class ValuesExecRptDeserializer implements IValuesMsgDeserializer<ValuesExecRptDeserializer.ValuesExecRptBean> {

    /**
     * Created once with the deserializer and rewrapped on every call, so no codec is allocated per
     * message.
     */
    private ValuesOmsExecRptCodec execRptCodec = new ValuesOmsExecRptCodec();

    @Override
    public ValuesExecRptBean deserialize(ByteBuf byteBuf) {
        // wrapDecoder has to run before any accessor, since the reads below take their values from
        // the codec and this call is what ties the codec to byteBuf.
        execRptCodec.wrapDecoder(byteBuf);
        ValuesExecRptBean execRptBean = new ValuesExecRptBean();

        // The bean's private fields are written directly, which Java allows from the enclosing
        // class, so the setters are not used here.
        execRptBean.pbu = execRptCodec.pbu();
        execRptBean.setId = execRptCodec.setID();
        execRptBean.reportIndex = execRptCodec.reportIndex();
        execRptBean.reqId = execRptCodec.reqID();
        // stepTextLength is kept as the codec decodes it and is not worked out from
        // execRptStepText, so both are stored side by side with no check here that they agree.
        execRptBean.stepTextLength = execRptCodec.stepTextLen();
        execRptBean.execRptStepText = execRptCodec.execRptStepText();

        return execRptBean;
    }

    /**
     * 执行报告消息体
     */
    public static class ValuesExecRptBean implements IValuesMsgBean {
        private String pbu;
        private String setId;
        private long reportIndex;
        private String reqId;
        private int stepTextLength;
        private String execRptStepText;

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

        public long getReportIndex() {
            return reportIndex;
        }

        public void setReportIndex(long reportIndex) {
            this.reportIndex = reportIndex;
        }

        public String getReqId() {
            return reqId;
        }

        public void setReqId(String reqId) {
            this.reqId = reqId;
        }

        public int getStepTextLength() {
            return stepTextLength;
        }

        public void setStepTextLength(int stepTextLength) {
            this.stepTextLength = stepTextLength;
        }

        public String getExecRptStepText() {
            return execRptStepText;
        }

        public void setExecRptStepText(String execRptStepText) {
            this.execRptStepText = execRptStepText;
        }
    }
}
