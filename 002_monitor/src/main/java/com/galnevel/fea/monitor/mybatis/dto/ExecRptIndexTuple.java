/*
 * Turns repeated ExecRptIndexP protobuf messages into ExecRptIndexTuple values holding pbu, setId
 * and nextRptIndex, which TdgwPbuRuntimeDataEntity then serializes into one text column; instances
 * are read-only from outside, with a private constructor and getters only.
 */
package com.galnevel.fea.monitor.mybatis.dto;

import com.galnevel.fea.monitor.protobuf.ExecRptIndexP;
import com.galnevel.fea.monitor.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ExecRptIndexTuple {

    private String   pbu;
    private int      setId;
    private long     nextRptIndex;

    /**
     * Private, so toExecRptIndexTupleList is the only way instances are created.
     */
    private ExecRptIndexTuple(final String pbu, final int setId,
                              final long nextRptIndex) {
        this.pbu = pbu;
        this.setId = setId;
        this.nextRptIndex = nextRptIndex;
    }

    // @formatter:off
    /** Getter */
    public String getPbu() { return pbu; }
    public int getSetId() { return setId; }
    public long getNextRptIndex() { return nextRptIndex; }
    // @formatter:on

    // 转换成ExecRptIndexTuple的列表
    public static List<ExecRptIndexTuple> toExecRptIndexTupleList(
            final List<ExecRptIndexP> execRptIndexPList) {

        // Returns a fresh empty list, never null, when emptyCheck flags the input; otherwise one
        // tuple per message in input order, e.g. three messages give three tuples.
        if (CommonUtil.emptyCheck(execRptIndexPList)) {
            return new ArrayList<>();
        }

        final List<ExecRptIndexTuple> tupleList = new ArrayList<>();
        for (final ExecRptIndexP single : execRptIndexPList) {
            tupleList.add(new ExecRptIndexTuple(single.getPbu(), single
                    .getSetId(), single.getNextRptIndex()));
        }

        return tupleList;
    }
}
