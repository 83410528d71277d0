/*
 * Byte layout of a fixed body: a 4-byte SessionStatus at 0 and a 64-byte Text at 4.
 */
package com.galnevel.fea.protocol.values.oms.msg;

// LogoutMsg
public class ValuesOmsLogoutFields {
    // SessionStatus
    // length: 4 | required
    public static final int SESSION_STATUS_OFFSET = 0;
    private static final int SESSION_STATUS_LENGTH = 4;
    // Text
    // length: 64 | required
    public static final int TEXT_OFFSET = SESSION_STATUS_OFFSET + SESSION_STATUS_LENGTH;
    public static final int TEXT_LENGTH = 64;

    private ValuesOmsLogoutFields() {
        throw new UnsupportedOperationException("static class.");
    }

    public static int len() {
        // Always 68 bytes.
        return TEXT_OFFSET + TEXT_LENGTH;
    }
}
