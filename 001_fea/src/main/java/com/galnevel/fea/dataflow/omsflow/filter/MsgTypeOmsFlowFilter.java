/*
 * Keeps a message when its header's message type, turned into a string, fully matches the
 * configured regex.
 */
package com.galnevel.fea.dataflow.omsflow.filter;

import com.galnevel.fea.dataflow.omsflow.parser.OmsMsgWrap;
import com.galnevel.fea.serializer.values.oms.ValuesHeadDeserializer.ValuesHeadBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsgTypeOmsFlowFilter implements IOmsFlowFilter {
    private Pattern filter;

    public MsgTypeOmsFlowFilter(String pattern) {
        filter = Pattern.compile(pattern);
    }

    @Override
    public boolean filter(OmsMsgWrap msgWrap) {
        ValuesHeadBean head = msgWrap.getMsg().getHead();
        String msgType = String.valueOf(head.getMsgType());
        Matcher m = filter.matcher(msgType);
        // matches() requires the whole string to match, so the pattern "1" rejects the type "10".
        return m.matches();
    }
}
