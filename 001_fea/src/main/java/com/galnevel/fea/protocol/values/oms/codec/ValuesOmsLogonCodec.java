package com.galnevel.fea.protocol.values.oms.codec;

import com.galnevel.fea.AuxiliaryConstant;
import com.galnevel.fea.protocol.CodecHelper;
import com.galnevel.fea.protocol.IValuesCodec;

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

    /**
     * Layout: senderCompID 0-31, targetCompID 32-63, heartBtInt 64-65, prtclVersion 66-73,
     * tradeDate 74-77, qsize 78-81; the body is 82 bytes.
     */
    public String senderCompID() {
        return CodecHelper.decodeFixedLengthString(bodyByteBuf, 0, 32, AuxiliaryConstant.VALUES_CHARSET);
    }

    public ValuesOmsLogonCodec senderCompID(String senderCompID) {
        CodecHelper.encodeFixedLengthString(bodyByteBuf, 0, senderCompID, 32, AuxiliaryConstant.VALUES_CHARSET);
        return this;
    }

    public String targetCompID() {
        return CodecHelper.decodeFixedLengthString(bodyByteBuf, 32, 32, AuxiliaryConstant.VALUES_CHARSET);
    }

    public ValuesOmsLogonCodec targetCompID(String targetCompID) {
        CodecHelper.encodeFixedLengthString(bodyByteBuf, 32, targetCompID, 32, AuxiliaryConstant.VALUES_CHARSET);
        return this;
    }

    /**
     * 2-byte signed value.
     */
    public short heartBtInt() {
        return bodyByteBuf.getShort(64);
    }

    public ValuesOmsLogonCodec heartBtInt(short heartBtInt) {
        bodyByteBuf.setShort(64, heartBtInt);
        return this;
    }

    public String prtclVersion() {
        return CodecHelper.decodeFixedLengthString(bodyByteBuf, 66, 8, AuxiliaryConstant.VALUES_CHARSET);
    }

    public ValuesOmsLogonCodec prtclVersion(String prtclVersion) {
        CodecHelper.encodeFixedLengthString(bodyByteBuf, 66, prtclVersion, 8, AuxiliaryConstant.VALUES_CHARSET);
        return this;
    }

    /**
     * Read as a plain 4-byte int.
     */
    public int tradeDate() {
        return bodyByteBuf.getInt(74);
    }

    public ValuesOmsLogonCodec tradeDate(int tradeDate) {
        bodyByteBuf.setInt(74, tradeDate);
        return this;
    }

    public int qsize() {
        return bodyByteBuf.getInt(78);
    }

    public ValuesOmsLogonCodec qsize(int qsize) {
        bodyByteBuf.setInt(78, qsize);
        return this;
    }
}
