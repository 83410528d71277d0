/*
 * Static helpers that move fixed-width fields between Netty ByteBufs and byte arrays or strings.
 * Short values are padded with ASCII spaces and long ones are cut to the field width, so each
 * encoded field fills exactly its declared length. The encode and decode pairs work at absolute
 * indexes and leave the reader and writer indexes untouched, while writeFixedLengthBytes appends
 * and advances the writer index. Decoding checks bounds against capacity before copying.
 */
package com.galnevel.fea.protocol;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 编解码帮助类
 */
public final class CodecHelper {

    private static final Logger LOGGER = LogManager.getLogger(CodecHelper.class);

    private CodecHelper() {
        throw new UnsupportedOperationException("static class");
    }

    /**
     * 定长byte数据编码为固定长度,不足用空格(whitespace)填充
     * @param outByteBuf "地图"(Codec)
     * @param index 指定的数据写入地图(Codec)的下标
     * @param bytes byte数据
     * @param fixedLength 附加的数据长度.这个函数必须清楚这个某个字段的长度是多少.
     */
    public static void encodeFixedLengthBytes(final ByteBuf outByteBuf, final int index
            , final byte[] bytes, final int fixedLength) {

        // Padding case: bytes "AB" with fixedLength 4 at index 10 put A and B at 10–11 and spaces
        // at 12–13. A null array fails here on length.
        if (bytes.length <= fixedLength) {
            outByteBuf.setBytes(index, bytes);
            final int len = bytes.length;
            for (int moveIndex = len; moveIndex < fixedLength; ++moveIndex) {
                outByteBuf.setByte(index + moveIndex, ' ');
            }
        } else {
            LOGGER.warn("encode value exceed length. fixedLen {}, length {}, value {}"
                    , fixedLength, bytes.length, bytes);
            // Overlong input keeps only the first fixedLength bytes after the warning, so the
            // field is shortened rather than spilling into the next field.
            outByteBuf.setBytes(index, bytes, 0, fixedLength);
        }
    }

    /**
     * 定长数据编码为固定长度,不足用空格(whitespace)填充
     * @param outByteBuf "地图"(Codec)
     * @param index 指定的数据写入地图(Codec)的下标
     * @param encodeValue 附加的数据
     * @param fixedLength 附加的数据长度.这个函数必须清楚这个某个字段的长度是多少.
     * @param charset 字符编码
     */
    public static void encodeFixedLengthString(final ByteBuf outByteBuf, final int index
            , final String encodeValue, final int fixedLength, final Charset charset) {
        if (null == encodeValue) {
            throw new NullPointerException("encodeValue is null.");
        }

        // Width is counted in encoded bytes, not characters, so a multibyte charset fills the
        // field faster than the string length suggests.
        final byte[] bytes = encodeValue.getBytes(charset);
        encodeFixedLengthBytes(outByteBuf, index, bytes, fixedLength);
    }

    /**
     * 定长byte数据解码
     * @param byteBuf "地图"(Codec)
     * @param index 指定的数据所在的"地图". 命令子指向首地址
     * @param fixedLength 附加的数据长度.这个函数必须清楚这个某个字段的长度是多少.
     * @return 解码后的byte数组
     */
    public static byte[] decodeFixedLengthBytes(final ByteBuf byteBuf
            , final int index, final int fixedLength) {
        // Without this check, a negative index would make capacity - index larger and pass the
        // next check.
        if (fixedLength < 0 || index < 0) {
            throw new IllegalArgumentException("[String]- decode Exception"
                    + ", index" + index
                    + ", fixedLength " + fixedLength);
        }
        // The bound is capacity, not writerIndex: with capacity 10 and index 6, fixedLength 4
        // passes and 5 throws.
        if (fixedLength > byteBuf.capacity() - index) {
            throw new IndexOutOfBoundsException("[String]- decode Exception"
                    + ", index " + index
                    + ", fixedLength " + fixedLength
                    + ", capacity " + byteBuf.capacity());
        }

        byte[] byteArray = new byte[fixedLength];
        // Absolute getBytes does not move the reader index, so fields can be read in any order.
        byteBuf.getBytes(index, byteArray);
        return byteArray;
    }

    /**
     * 定长字符串数据解码
     * @param byteBuf "地图"(Codec)
     * @param index 指定的数据所在的"地图"
     * @param fixedLength 附加的数据长度.这个函数必须清楚这个某个字段的长度是多少.
     * @param charset 字符编码
     * @return 解码后的String
     */
    public static String decodeFixedLengthString(final ByteBuf byteBuf
            , final int index, final int fixedLength, final Charset charset) {
        byte[] bytes = decodeFixedLengthBytes(byteBuf, index, fixedLength);
        // Padding spaces are not trimmed, so a 2-byte value in a 4-byte field decodes with two
        // trailing spaces.
        return new String(bytes, charset);
    }

    /**
     * 顺序写入定长byte数据,不足用空格填充,超出则截断
     */
    public static void writeFixedLengthBytes(final ByteBuf outByteBuf
            , final byte[] bytes, final int fixedLength) {
        // Always advances the writer index by exactly fixedLength. Unlike the absolute version,
        // truncation here is not logged.
        if (bytes.length <= fixedLength) {

            outByteBuf.writeBytes(bytes);

            int cnt = fixedLength - bytes.length;
            while (cnt-- > 0) {
                outByteBuf.writeByte(' ');
            }
        } else {
            outByteBuf.writeBytes(bytes, 0, fixedLength);
        }
    }
}
