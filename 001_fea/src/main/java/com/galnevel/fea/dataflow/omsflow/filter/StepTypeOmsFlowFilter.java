/*
 * Reads the step message type tag and keeps the message only when that value fully matches the
 * regex. A message without a step message is always kept.
 */
package com.galnevel.fea.dataflow.omsflow.filter;

import com.galnevel.fea.dataflow.omsflow.parser.OmsMsgWrap;
import com.galnevel.fea.dataflow.omsflow.step.StepConstant;
import com.galnevel.fea.dataflow.omsflow.step.StepMsg;

import java.util.regex.Pattern;

public class StepTypeOmsFlowFilter implements IOmsFlowFilter {

    private Pattern filter;

    public StepTypeOmsFlowFilter(String pattern) {
        filter = Pattern.compile(pattern);
    }

    @Override
    public boolean filter(OmsMsgWrap msgWrap) {
        StepMsg stepMsg = msgWrap.getStepMsg();
        if (stepMsg != null) {
            // The tag value must be a non-null string for matcher to accept it.
            String stepType = stepMsg.getTagValue(StepConstant.stepMsgTypeTag);
            return filter.matcher(stepType).matches();
        }
        return true;
    }

}
