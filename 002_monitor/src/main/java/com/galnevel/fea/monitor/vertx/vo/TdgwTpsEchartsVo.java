/*
 * Holds two counters, OMS receive and OMS send, for one TDGW platform.
 */
package com.galnevel.fea.monitor.vertx.vo;

public class TdgwTpsEchartsVo {
    private int omsReceiveTps;
    private int omsSendTps;
    private String platform;

    /**
     * Only the platform is set here; both counters stay 0 until their setters are called.
     */
    public TdgwTpsEchartsVo(String platform) {
        this.platform = platform;
    }

    public int getOmsReceiveTps() {
        return omsReceiveTps;
    }

    public void setOmsReceiveTps(int omsReceiveTps) {
        this.omsReceiveTps = omsReceiveTps;
    }

    public int getOmsSendTps() {
        return omsSendTps;
    }

    public void setOmsSendTps(int omsSendTps) {
        this.omsSendTps = omsSendTps;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
