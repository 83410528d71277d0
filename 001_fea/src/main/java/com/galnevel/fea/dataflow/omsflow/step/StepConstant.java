/*
 * Holds the tag numbers and separator used to parse and rebuild step messages, whose tag=value
 * fields are delimited by a single 0x01 byte.
 */
package com.galnevel.fea.dataflow.omsflow.step;

public class StepConstant {
    private static final byte[] BYTE_SEPARATOR = {0x01};
    public static final String NEWLINE_CHAR = "\n";
    /**
     * Built from one byte with the default charset; StepMsg both splits and joins fields on this
     * string.
     */
    public static final String STEP_SEPARATOR = new String(BYTE_SEPARATOR);
    public static final byte SPACE = 0x20;
    public static final String stepBodyLenTag = "9";
    public static final String stepMsgTypeTag = "35";
    // 本地委托编号
    public static final String clOrdIdTag = "11";
    // 证券代码
    public static final String securityIdTag = "48";
    public static final String noPartyIDs = "453";
    /**
     * StepMsg.getPartyEntry expects this tag to be followed directly by tag 452, and OmsMsgWrap
     * matches that role against pbuPartyRoleValue.
     */
    public static final String pbuPartyIdTag = "448";
    public static final String pbuPartyRoleTag = "452";
    public static final String pbuPartyRoleValue = "1";
    // 原委托本地申报编号
    public static final String omrReff = "1635";

}
