/*
 * Encodes and decodes the logon body: sender and target IDs, heartbeat interval, protocol version,
 * trade date and a qsize value. Strings are fixed-width fields that CodecHelper pads with spaces
 * or truncates. Numbers are big-endian integers of two or four bytes at fixed offsets from index
 * 0. To build a message, call wrapEncoder with the body length, then chain the setters in any
 * order. To read one, call wrapDecoder on a buffer that starts at the body and use the getters,
 * which do not move indexes.
 */
package com.galnevel.fea.protocol.values.oms.codec;

import com.galnevel.fea.AuxiliaryConstant;
import com.galnevel.fea.protocol.CodecHelper;
import com.galnevel.fea.protocol.IValuesCodec;
import com.galnevel.fea.protocol.values.oms.msg.ValuesOmsLogonFields;

import io.netty.buffer.ByteBuf;

/**
 * 对应 ValuesMsgTypeEnum.LOGON (1)
 */
public class ValuesOmsLogonCodec implements IValuesCodec {

    private ByteBuf bodyByteBuf;

    @Override
    public ValuesOmsLogonCodec wrapEncoder(ByteBuf bodyByteBuf, int bodyLength) {
        this.bodyByteBuf = bodyByteBuf.writerIndex(bodyLength);
        return this;
    }

    @Override
    public ValuesOmsLogonCodec wrapDecoder(ByteBuf bodyByteBuf) {
        this.bodyByteBuf = bodyByteBuf;
        return this;
    }

    public String senderCompID() {
        return CodecHelper.decodeFixedLengthString(bodyByteBuf, ValuesOmsLogonFields.SENDER_COMP_ID_OFFSET,
                ValuesOmsLogonFields.SENDER_COMP_ID_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    /**
     * Null throws NullPointerException. A value longer than SENDER_COMP_ID_LENGTH encoded bytes is
     * cut and logged, and a shorter one is padded with spaces.
     */
    public ValuesOmsLogonCodec senderCompID(String senderCompID) {
        CodecHelper.encodeFixedLengthString(bodyByteBuf, ValuesOmsLogonFields.SENDER_COMP_ID_OFFSET, senderCompID,
                ValuesOmsLogonFields.SENDER_COMP_ID_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
        return this;
    }

    /**
     * The returned text keeps any trailing spaces added at encode time.
     */
    public String targetCompID() {
        return CodecHelper.decodeFixedLengthString(bodyByteBuf, ValuesOmsLogonFields.TARGET_COMP_ID_OFFSET,
                ValuesOmsLogonFields.TARGET_COMP_ID_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    public ValuesOmsLogonCodec targetCompID(String targetCompID) {
        CodecHelper.encodeFixedLengthString(bodyByteBuf, ValuesOmsLogonFields.TARGET_COMP_ID_OFFSET, targetCompID,
                ValuesOmsLogonFields.TARGET_COMP_ID_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
        return this;
    }

    /**
     * Two-byte signed read, so values above 32767 written by a peer come back negative.
     */
    public short heartBtInt() {
        return bodyByteBuf.getShort(ValuesOmsLogonFields.HEARTBT_INT_OFFSET);
    }

    public ValuesOmsLogonCodec heartBtInt(short heartBtInt) {
        bodyByteBuf.setShort(ValuesOmsLogonFields.HEARTBT_INT_OFFSET, heartBtInt);
        return this;
    }

    public String prtclVersion() {
        return CodecHelper.decodeFixedLengthString(bodyByteBuf, ValuesOmsLogonFields.PRTCL_VERSION_OFFSET,
                ValuesOmsLogonFields.PRTCL_VERSION_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    public ValuesOmsLogonCodec prtclVersion(String prtclVersion) {
        CodecHelper.encodeFixedLengthString(bodyByteBuf, ValuesOmsLogonFields.PRTCL_VERSION_OFFSET, prtclVersion,
                ValuesOmsLogonFields.PRTCL_VERSION_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
        return this;
    }

    /**
     * Read as a raw four-byte integer; no date parsing or validation happens here.
     */
    public int tradeDate() {
        return bodyByteBuf.getInt(ValuesOmsLogonFields.TRADE_DATE_OFFSET);
    }

    public ValuesOmsLogonCodec tradeDate(int tradeDate) {
        bodyByteBuf.setInt(ValuesOmsLogonFields.TRADE_DATE_OFFSET, tradeDate);
        return this;
    }

    public int qsize() {
        return bodyByteBuf.getInt(ValuesOmsLogonFields.QSIZE_OFFSET);
    }

    /**
     * Stored as given, with no range check.
     */
    public ValuesOmsLogonCodec qsize(int qsize) {
        bodyByteBuf.setInt(ValuesOmsLogonFields.QSIZE_OFFSET, qsize);
        return this;
    }
}
