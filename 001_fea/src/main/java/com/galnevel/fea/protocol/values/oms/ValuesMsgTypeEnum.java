/*
 * Lists the Values OMS message kinds. Each kind has an integer code and a display name, both fixed
 * at construction.
 */
package com.galnevel.fea.protocol.values.oms;

/**
 * ValuesOMS消息类型
 */
public enum ValuesMsgTypeEnum {

    LOGON(1, "ValuesOmsLogon"),

    LOGOUT(2, "ValuesOmsLogout"),

    HEARTBEAT(3, "ValuesOmsHeartbeat"),

    NEW_ORDER(10, "ValuesOmsNewOrder"),

    EXEC_RPT(20, "ValuesOmsExecRpt"),

    GENERAL_RESP(21, "ValuesOmsGeneralResp"),

    ORDER_REJECT(22, "ValuesOmsOrderReject"),

    PLATFORM_STATE(30, "ValuesOmsPlatformState"),

    EXEC_RPT_INFO(31, "ValuesOmsExecRptInfo"),

    EXEC_RPT_INDEX_SYNC(32, "ValuesOmsExecRptIndexSync"),

    EXEC_RPT_END_OF_STREAM(33, "ValuesOmsExecRptEndOfStream"),;

    private final int msgType;

    private final String desc;

    ValuesMsgTypeEnum(int msgType, String desc) {
        this.msgType = msgType;
        this.desc = desc;
    }

    public int getMsgType() {
        return msgType;
    }

    /**
     * Returns the code as decimal text, e.g. "20" for EXEC_RPT.
     */
    public String getMsgTypeOfString() {
        return String.valueOf(msgType);
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the display name, so logs and string concatenation show "ValuesOmsExecRpt" rather
     * than EXEC_RPT.
     */
    @Override
    public String toString() {
        return desc;
    }
}
