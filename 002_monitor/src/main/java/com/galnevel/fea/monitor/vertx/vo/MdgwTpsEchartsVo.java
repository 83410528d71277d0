/*
 * Holds the seven per-task counter values named by its fields, each set separately through its
 * setter, for one MDGW task name. Callers fill only the counters they have.
 */
package com.galnevel.fea.monitor.vertx.vo;

public class MdgwTpsEchartsVo {
    private String taskName;
    /**
     * The md prefix groups the first three counters; the file and forward pairs follow, each with
     * a receive and a process value.
     */
    private int mdReceiveTps;
    private int mdProcessTps;
    private int mdFileProcessTps;
    private int fileReceiveTps;
    private int fileProcessTps;
    private int forwardReceiveTps;
    private int forwardProcessTps;

    /**
     * Only the task name is set here; every counter starts at the int default of 0 until its
     * setter is called, so an unset counter reads as 0 rather than as missing.
     */
    public MdgwTpsEchartsVo(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getMdReceiveTps() {
        return mdReceiveTps;
    }

    public void setMdReceiveTps(int mdReceiveTps) {
        this.mdReceiveTps = mdReceiveTps;
    }

    public int getMdProcessTps() {
        return mdProcessTps;
    }

    public void setMdProcessTps(int mdProcessTps) {
        this.mdProcessTps = mdProcessTps;
    }

    public int getMdFileProcessTps() {
        return mdFileProcessTps;
    }

    public void setMdFileProcessTps(int mdFileProcessTps) {
        this.mdFileProcessTps = mdFileProcessTps;
    }

    public int getFileReceiveTps() {
        return fileReceiveTps;
    }

    public void setFileReceiveTps(int fileReceiveTps) {
        this.fileReceiveTps = fileReceiveTps;
    }

    public int getFileProcessTps() {
        return fileProcessTps;
    }

    public void setFileProcessTps(int fileProcessTps) {
        this.fileProcessTps = fileProcessTps;
    }

    public int getForwardReceiveTps() {
        return forwardReceiveTps;
    }

    public void setForwardReceiveTps(int forwardReceiveTps) {
        this.forwardReceiveTps = forwardReceiveTps;
    }

    public int getForwardProcessTps() {
        return forwardProcessTps;
    }

    public void setForwardProcessTps(int forwardProcessTps) {
        this.forwardProcessTps = forwardProcessTps;
    }
}
