package com.galnevel.fea.dataflow.omsflow.filter;

import com.galnevel.fea.dataflow.omsflow.parser.OmsMsgWrap;

/**
 * Filters may also modify the message as a side effect, not only accept or reject it.
 */
public interface IOmsFlowFilter {
    /**
     * 过滤器接口
     * @param msgWrap 消息体
     * @return true 通过(保留）,false 不通过（丢弃）
     */
    boolean filter(OmsMsgWrap msgWrap);
}
