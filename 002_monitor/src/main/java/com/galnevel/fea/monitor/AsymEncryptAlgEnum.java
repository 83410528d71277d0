/*
 * Maps each supported asymmetric algorithm to a one-byte type code and its JCA standard name,
 * which KeyFactory lookups use; toString returns that name too.
 */
package com.galnevel.fea.monitor;

/**
 * 「描述」：非对称加密算法
 *
 */
public enum AsymEncryptAlgEnum {
    RSA((byte) 0x00, "RSA");

    private final byte type;
    private final String standardName;

    private AsymEncryptAlgEnum(byte type, String name) {
        this.type = type;
        this.standardName = name;
    }

    public byte getType() {
        return type;
    }

    public String getStandardAlgName() {
        return standardName;
    }

    @Override
    public String toString() {
        return standardName;
    }
}
