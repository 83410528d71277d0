/*
 * Checks the request id of order-request bodies against a regex that must match the whole id, and
 * passes every other message.
 */
package com.galnevel.fea.dataflow.omsflow.filter;

import com.galnevel.fea.dataflow.omsflow.parser.OmsMsgWrap;
import com.galnevel.fea.serializer.values.oms.ValuesNewOrderDeserializer.ValuesOrderReqBean;

import java.util.regex.Pattern;

public class ReqIdOmsFlowFilter implements IOmsFlowFilter {

    private Pattern filter;

    public ReqIdOmsFlowFilter(String pattern) {
        filter = Pattern.compile(pattern);
    }

    @Override
    public boolean filter(OmsMsgWrap msgWrap) {
        if (msgWrap.getMsg().getBody() instanceof ValuesOrderReqBean) {
            ValuesOrderReqBean bean = (ValuesOrderReqBean) msgWrap.getMsg().getBody();
            String reqid = bean.getReqId();
            return filter.matcher(reqid).matches();
        }
        // Messages other than order requests, such as reports, are never dropped by this filter.
        return true;
    }

}
