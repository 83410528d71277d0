/*
 * Lifecycle states of a gateway controller, each holding its own name as a string, plus the checks
 * made before start or stop: only STOPPED may start, and only CONNECTING or CONNECTED may stop.
 */
package com.galnevel.fea.monitor.core.ctrl;

/**
 * @Description controller相关状态
 */
public enum ControllerState {
    CONNECTING("CONNECTING"),
    CONNECTED("CONNECTED"),
    STOPPED("STOPPED");

    private String state;

    ControllerState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    /**
     * 状态的不同判定是否可以启用
     * @param state
     * @return
     */
    public static boolean canStart(ControllerState state) {
        return state == STOPPED;
    }

    /**
     * 状态的不同判定是否可以停用
     * @param state
     * @return
     */
    public static boolean canStop(ControllerState state) {
        return (state == CONNECTING || state == CONNECTED);
    }
}
