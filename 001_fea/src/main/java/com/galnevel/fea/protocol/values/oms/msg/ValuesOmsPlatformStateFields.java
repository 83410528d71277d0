/*
 * Fixed byte layout read by ValuesOmsPlatformStateCodec: two 2-byte shorts, PlatformID at 0 and
 * PlatformState at 2.
 */
package com.galnevel.fea.protocol.values.oms.msg;

// PlatformState
public class ValuesOmsPlatformStateFields {
    // PlatformID
    // length: 2 | required
    public static final int PLATFORM_ID_OFFSET = 0;
    private static final int PLATFORM_ID_LENGTH = 2;
    // PlatformState
    // length: 2 | required
    public static final int PLATFORM_STATE_OFFSET = PLATFORM_ID_OFFSET + PLATFORM_ID_LENGTH;
    private static final int PLATFROM_STATE_LENGTH = 2;

    private ValuesOmsPlatformStateFields() {
    	throw new UnsupportedOperationException("static class");
    }
	
	public static int len() {
		// Always 4 bytes: 2 + 2.
		return PLATFORM_STATE_OFFSET + PLATFROM_STATE_LENGTH;
	}
}
