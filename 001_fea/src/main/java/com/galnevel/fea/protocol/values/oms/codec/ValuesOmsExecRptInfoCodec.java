/*
 * Decodes the variable-length report info body. It holds a platform ID, then a PBU count followed
 * by that many fixed-width PBU records, then a set ID count followed by set ID records. Because
 * the set ID section starts after the PBU records, its offsets are computed from the PBU count, so
 * each set ID read first re-reads that count. Nothing is cached; each call reads the stored buffer
 * again.
 */
package com.galnevel.fea.protocol.values.oms.codec;

import com.galnevel.fea.AuxiliaryConstant;
import com.galnevel.fea.protocol.CodecHelper;
import com.galnevel.fea.protocol.IValuesCodec;
import com.galnevel.fea.protocol.values.oms.msg.ValuesOmsExecRptInfoFields;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应 ValuesMsgTypeEnum.EXEC_RPT_INFO
 *
 * Decoder Only
 */
public class ValuesOmsExecRptInfoCodec implements IValuesCodec {

    private ByteBuf bodyByteBuf;

    @Override
    public ValuesOmsExecRptInfoCodec wrapEncoder(ByteBuf bodyByteBuf, int bodyLength) {
        this.bodyByteBuf = bodyByteBuf.writerIndex(bodyLength);
        return this;
    }

    @Override
    public ValuesOmsExecRptInfoCodec wrapDecoder(ByteBuf bodyByteBuf) {
        this.bodyByteBuf = bodyByteBuf;
        return this;
    }

    public short platformID() {
        return bodyByteBuf.getShort(ValuesOmsExecRptInfoFields.PLATFORM_ID_OFFSET);
    }

    public int pbuNoGroups() {
        return bodyByteBuf.getInt(ValuesOmsExecRptInfoFields.PBU_NO_GROUPS_OFFSET);
    }

    public List<String> pbuList() {
        final List<String> pbuList = new ArrayList<>();

        final int pbuNoGroups = pbuNoGroups();
        // Record i starts at PBU_LIST_OFFSET + i * PBU_LENGTH. A count of zero or below gives an
        // empty list.
        int recordOffset = ValuesOmsExecRptInfoFields.PBU_LIST_OFFSET;
        for (int i = 0; i < pbuNoGroups; i++) {
            final String pbu = CodecHelper.decodeFixedLengthString(bodyByteBuf,
                    recordOffset + ValuesOmsExecRptInfoFields.PBU_OFFSET_IN_GROUP,
                    ValuesOmsExecRptInfoFields.PBU_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
            pbuList.add(pbu);
            // The stride is the record width. With 3 records, reads start at the list offset plus
            // 0, 1 and 2 record widths, each shifted by PBU_OFFSET_IN_GROUP.
            recordOffset += ValuesOmsExecRptInfoFields.PBU_LENGTH;
        }

        return pbuList;
    }

    public int setIDNoGroups() {
        final int pbuNoGroups = pbuNoGroups();
        // The set ID count's position depends on how many PBU records precede it, so it is derived
        // from pbuNoGroups rather than fixed.
        final int setIDNoGroupOffset = ValuesOmsExecRptInfoFields.setIDNoGroupsOffset(pbuNoGroups);
        return bodyByteBuf.getInt(setIDNoGroupOffset);
    }

    public List<String> setIDList() {
        final int pbuNoGroups = pbuNoGroups();

        final int setIdNoGroups = setIDNoGroups();
        final List<String> setIDList = new ArrayList<>();

        // Set ID records begin after the PBU section, at an offset derived from the PBU count, and
        // each step advances by SET_ID_LENGTH.
        int recordOffset = ValuesOmsExecRptInfoFields.setIDListOffset(pbuNoGroups);
        for (int i = 0; i < setIdNoGroups; i++) {
            final String setId = CodecHelper.decodeFixedLengthString(bodyByteBuf,
                    recordOffset + ValuesOmsExecRptInfoFields.SET_ID_OFFSET_IN_GROUP,
                    ValuesOmsExecRptInfoFields.SET_ID_LENGTH, AuxiliaryConstant.VALUES_CHARSET);
            setIDList.add(setId);
            recordOffset += ValuesOmsExecRptInfoFields.SET_ID_LENGTH;
        }

        return setIDList;
    }
}
