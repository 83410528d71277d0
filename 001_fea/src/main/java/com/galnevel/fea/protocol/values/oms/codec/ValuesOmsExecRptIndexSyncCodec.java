/*
 * Reads and writes the report-index subscription body: PBU, set ID, the next report index and a
 * remark code, each at a fixed offset from index 0 of the stored buffer. To encode, call
 * wrapEncoder, which fixes the writer index at the body length, then chain setters that write in
 * place. Setter order does not matter because every write is absolute. To decode, the buffer is
 * stored and the same offsets are read, so both directions share one layout.
 */
package com.galnevel.fea.protocol.values.oms.codec;

import com.galnevel.fea.AuxiliaryConstant;
import com.galnevel.fea.protocol.CodecHelper;
import com.galnevel.fea.protocol.IValuesCodec;
import com.galnevel.fea.protocol.values.oms.msg.ValuesOmsExecRptIndexSyncFields;

import io.netty.buffer.ByteBuf;

/**
 * 对应 ValuesMsgTypeEnum.EXEC_RPT_INDEX_SYNC
 * 订阅执行回报. 对于Client, 需要订阅回报, 自主进行同步. 如无必要,SetID不需要填写.
 */
public class ValuesOmsExecRptIndexSyncCodec implements IValuesCodec {

    private ByteBuf byteBuf;

    @Override
    public ValuesOmsExecRptIndexSyncCodec wrapEncoder(ByteBuf bodyByteBuf, int bodyLength) {
        // The buffer needs capacity for bodyLength, since writerIndex throws otherwise. Bytes up
        // to that index count as body even before the setters fill them.
        byteBuf = bodyByteBuf.writerIndex(bodyLength);
        return this;
    }

    @Override
    public ValuesOmsExecRptIndexSyncCodec wrapDecoder(ByteBuf bodyByteBuf) {
        byteBuf = bodyByteBuf;
        return this;
    }

    public String pbu() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsExecRptIndexSyncFields.PBU_OFFSET,
                ValuesOmsExecRptIndexSyncFields.PBU_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    /**
     * Encodes with the charset into exactly PBU_LENGTH bytes. Shorter input is space-padded,
     * longer input is truncated with a logged warning, and null throws.
     */
    public ValuesOmsExecRptIndexSyncCodec pbu(String subscribePbu) {
        CodecHelper.encodeFixedLengthString(byteBuf, ValuesOmsExecRptIndexSyncFields.PBU_OFFSET, subscribePbu,
                ValuesOmsExecRptIndexSyncFields.PBU_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
        return this;
    }

    public String setId() {
        return CodecHelper.decodeFixedLengthString(byteBuf, ValuesOmsExecRptIndexSyncFields.SET_ID_OFFSET,
                ValuesOmsExecRptIndexSyncFields.SET_ID_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
    }

    /**
     * If this setter is skipped, the field keeps whatever bytes the buffer already held at that
     * offset.
     */
    public ValuesOmsExecRptIndexSyncCodec setId(String setId) {
        CodecHelper.encodeFixedLengthString(byteBuf, ValuesOmsExecRptIndexSyncFields.SET_ID_OFFSET, setId,
                ValuesOmsExecRptIndexSyncFields.SET_ID_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
        return this;
    }

    public long nextRptIndex() {
        return byteBuf.getLong(ValuesOmsExecRptIndexSyncFields.NEXT_RPT_INDEX_OFFSET);
    }

    public ValuesOmsExecRptIndexSyncCodec nextRptIndex(long nextRptIndex)
    {
        // Absolute eight-byte write. The getter and setter share NEXT_RPT_INDEX_OFFSET, so a
        // written value reads back unchanged.
        byteBuf.setLong(ValuesOmsExecRptIndexSyncFields.NEXT_RPT_INDEX_OFFSET, nextRptIndex);
        return this;
    }

    public int remark() {
        return byteBuf.getInt(ValuesOmsExecRptIndexSyncFields.REMARK_OFFSET);
    }

    /**
     * Four-byte write at REMARK_OFFSET. The value is stored as given, with no range check.
     */
    public ValuesOmsExecRptIndexSyncCodec remark(int remark) {
        byteBuf.setInt(ValuesOmsExecRptIndexSyncFields.REMARK_OFFSET, remark);
        return this;
    }
}
