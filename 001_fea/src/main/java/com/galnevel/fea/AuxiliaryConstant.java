/*
 * Shared constants: charsets for general text, values-protocol fields and BTP text, a space byte,
 * the ".zip" suffix that unzipping matches, protocol and platform labels, a fixed trade date and
 * set id, and two bit masks.
 */
package com.galnevel.fea;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class AuxiliaryConstant {

    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public static final Charset VALUES_CHARSET = StandardCharsets.US_ASCII;
    public static final Charset BTP_CHARSET = StandardCharsets.UTF_8;

    public static final byte SPACE = ' ';

    public static final String ZIP = ".zip";

    public static final String OMS_PROTOCOL_TYPE_BINARY = "binary";

    public static final String OMS_PROTOCOL_TYPE_STEP = "step";

    public static final String OMS_PROTOCOL_VALUES = "values";

    public static final String PLATFORM_BTP = "BTP";

    public static final String PLATFORM_DTP = "DTP";

    public static final int TRADE_DATE = 20190719;

    /**
     * 平台交易组号
     */
    public static final int SET_ID = 1;

    public static final short EXEC_TYPE_TRADE = 0b1111;

    /**
     * Sets the low 14 bits (0x3FFF), so ANDing a short with it keeps bits 0 to 13 and clears the
     * top two.
     */
    public static final short NET_PACKAGE_MSG_BITS = 0b0011_1111_1111_1111;
}
