/*
 * Byte layout of a body holding two counted lists. It has a 2-byte PlatformID, a 4-byte Pbu count,
 * that many 5-byte Pbu entries, a 4-byte SetId count, then that many 3-byte SetId entries. Only
 * the first three offsets are fixed. The static methods compute the later ones from the counts,
 * each building on the one before, and throw IllegalArgumentException for negative counts.
 */
package com.galnevel.fea.protocol.values.oms.msg;

public class ValuesOmsExecRptInfoFields {
    // PlatformID
    // length: 2 | required
    public static final int PLATFORM_ID_OFFSET = 0;
    private static final int PLATFORM_ID_LENGTH = 2;
    // NumOfPbu
    // length: 4 | required
    public static final int PBU_NO_GROUPS_OFFSET = PLATFORM_ID_OFFSET + PLATFORM_ID_LENGTH;
    /**
     * The Pbu count is at offset 2, so the Pbu list begins at 6.
     */
    private static final int PBU_NO_GROUPS_LENGTH = 4;
    // List<Pbu>
    public static final int PBU_LIST_OFFSET = PBU_NO_GROUPS_OFFSET + PBU_NO_GROUPS_LENGTH;
    // Pbu
    // length: 5 | depends on
    public static final int PBU_OFFSET_IN_GROUP = 0;
    /**
     * OFFSET_IN_GROUP values are positions inside one list entry. Pbu entry i begins at 6 + i * 5.
     */
    public static final int PBU_LENGTH = 5;
    // NumOfSetId
    // length: 4 | required
    private static final int SET_ID_NO_GROUPS_LENGTH = 4;
    // List<SetId>
    // SetId
    // length: 3 | required
    public static final int SET_ID_OFFSET_IN_GROUP = 0;
    public static final int SET_ID_LENGTH = 3;
    // Variable offset

    private ValuesOmsExecRptInfoFields() {
        throw new UnsupportedOperationException("static class");
    }

    public static int setIDNoGroupsOffset(int pbuNoGroups) { // setIDNoGroupsOffset in list
        if (pbuNoGroups < 0) {
            throw new IllegalArgumentException("pbuNoGroups < 0");
        }
        // For example, 2 Pbu entries put the SetId count at 6 + 2 * 5 = 16.
        return PBU_LIST_OFFSET + pbuNoGroups * PBU_LENGTH;
    }

    public static int setIDListOffset(int pbuNoGroups) { // setIdOffset in list
        if (pbuNoGroups < 0) {
            throw new IllegalArgumentException("pbuNoGroups < 0");
        }
        // With 2 Pbu entries, the SetId list begins at 16 + 4 = 20.
        return setIDNoGroupsOffset(pbuNoGroups) + SET_ID_NO_GROUPS_LENGTH;
    }

    public static int len(int pbuNoGroups, int setIDNoGroups) {
        if (pbuNoGroups < 0) {
            throw new IllegalArgumentException("pbuNoGroups < 0");
        }
        if (setIDNoGroups < 0) {
            throw new IllegalArgumentException("setIDNoGroups < 0");
        }
        // With 2 Pbu entries and 3 SetId entries, the body is 20 + 3 * 3 = 29 bytes.
        return setIDListOffset(pbuNoGroups) + setIDNoGroups * SET_ID_LENGTH;
    }
}
