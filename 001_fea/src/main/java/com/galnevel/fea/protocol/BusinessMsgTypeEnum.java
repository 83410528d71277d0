/*
 * Maps each business message kind to a numeric type code and a readable name. Both are set in the
 * constructor and only read back through the getters, so each constant's pair never changes. No
 * lookup from code to constant exists here, so callers compare getMsgType() against incoming codes
 * themselves.
 */
package com.galnevel.fea.protocol;

/**
 * 对应的业务消息类型
 */
public enum BusinessMsgTypeEnum {

    /**
     * OMS下单消息类型
     */
    NEW_ORDER_SINGLE(58, "NewOrderSingle"),

    /**
     * OMS撤单消息类型
     */
    ORDER_CANCEL(61, "OrderCancel"),

    /**
     * 成交消息
     */
    ORD_OR_TRD_CFM_EXEC(32, "OrdOrTrdCfmExec"),

    /**
     * 撤单被拒绝
     */
    ORD_CXL_REJ_EXEC(59, "OrdCxlRejExec"),

    /**
     * 订单拒绝
     */
    ORDER_REJECT(204, "OrderReject"),

    /**
     * 回报补发请求
     */
    REPORT_SYNC_REQ(206, "ReportSyncReq"),

    /**
     * 回报补发应答
     */
    REPORT_SYNC_RESP(207, "ReportSyncResp"),

    /**
     * 平台信息
     */
    PLATFORM_INFO(208, "PlatformInfo"),

    /**
     * 平台状态
     */
    PLATFORM_STATE(209, "PlatformState");

    private final int msgType;

    private final String desc;

    BusinessMsgTypeEnum(int msgType, String desc) {
        this.msgType = msgType;
        this.desc = desc;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getDesc() {
        return desc;
    }
}
