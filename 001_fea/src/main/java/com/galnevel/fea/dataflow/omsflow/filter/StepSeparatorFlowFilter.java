/*
 * Rewrites the step text of order-request, execution-report and general-response bodies in place
 * and never rejects a message. Each occurrence of StepConstant.STEP_SEPARATOR is replaced with the
 * configured separator, and any other body, including order rejects, passes through unchanged.
 */
package com.galnevel.fea.dataflow.omsflow.filter;

import com.galnevel.fea.dataflow.omsflow.parser.OmsMsgWrap;
import com.galnevel.fea.dataflow.omsflow.step.StepConstant;
import com.galnevel.fea.serializer.values.oms.ValuesExecRptDeserializer.ValuesExecRptBean;
import com.galnevel.fea.serializer.values.oms.ValuesGeneralRespDeserializer.ValuesGeneralRespBean;
import com.galnevel.fea.serializer.values.oms.ValuesNewOrderDeserializer.ValuesOrderReqBean;

public class StepSeparatorFlowFilter implements IOmsFlowFilter {
    private String separator;

    public StepSeparatorFlowFilter(String separator) {
        this.separator = separator;
    }

    @Override
    public boolean filter(OmsMsgWrap msgWrap) {
        if (msgWrap.getMsg().getBody() instanceof ValuesOrderReqBean) {
            ValuesOrderReqBean bean = (ValuesOrderReqBean) msgWrap.getMsg().getBody();
            // replaceAll reads STEP_SEPARATOR as a regex and the new separator as a replacement
            // string. A "$" or "\" in the configured separator is therefore treated as special,
            // while the default "|" is inserted as a literal character.
            bean.setReqStepText(
                    bean.getReqStepText().replaceAll(StepConstant.STEP_SEPARATOR, separator)
            );
        } else if (msgWrap.getMsg().getBody() instanceof ValuesExecRptBean) {
            ValuesExecRptBean bean = (ValuesExecRptBean) msgWrap.getMsg().getBody();
            bean.setExecRptStepText(
                    bean.getExecRptStepText().replaceAll(StepConstant.STEP_SEPARATOR, separator)
            );
        } else if (msgWrap.getMsg().getBody() instanceof ValuesGeneralRespBean) {
            ValuesGeneralRespBean bean = (ValuesGeneralRespBean) msgWrap.getMsg().getBody();
            bean.setRespStepText(
                    bean.getRespStepText().replaceAll(StepConstant.STEP_SEPARATOR, separator)
            );
        }
        // Always returns true, because this filter exists to transform the message, not to select
        // it.
        return true;
    }

}
