/*
 * Holds the flow settings as public mutable fields: database output on, "|" as separator, and
 * three empty regex filters.
 */
package com.galnevel.fea.dataflow.omsflow.config;

public class OmsFlowConfig {
    public String readDir;
    public String storeDir;
    public boolean outDb = true;

    public String stepSeparator = "|";

    //过滤条件参数（正则表达式）
    public String msgTypeFilter = "";
    public String reqIdFilter = "";
    public String stepTypeFilter = "";

}
