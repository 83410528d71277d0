/*
 * Computes a salted MD5 hash of a string: the public method appends a fixed suffix to the input,
 * and the helper encodes the result with the caller's charset, hashes it and returns the digest as
 * hex text.
 */
package com.galnevel.fea.monitor.utils;

import io.netty.buffer.ByteBufUtil;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private static final String MD5_SALT = "MD5_SALT_PLACEHOLDER";

    private MD5Util() {
        throw new UnsupportedOperationException("static class");
    }

    public static String encodeMd5(final String origin, final Charset charset) throws NoSuchAlgorithmException {
        // A null origin concatenates as the text "null", so it is hashed rather than rejected.
        return MD5Util.encodeMd50(origin + MD5_SALT, charset);
    }

    private static String encodeMd50(final String origin, final Charset charset) throws NoSuchAlgorithmException {
        // A fresh digest per call avoids sharing one MessageDigest, which is not thread-safe,
        // across callers.
        final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        final byte[] inputByteArray = origin.getBytes(charset);
        messageDigest.update(inputByteArray);
        final byte[] resultByteArray = messageDigest.digest();
        // The 16-byte MD5 digest becomes a 32-character hex string.
        return ByteBufUtil.hexDump(resultByteArray);
    }

}
