/*
 * Turns an execution report info body from a Netty ByteBuf into a ValuesExecRptInfoBean.
 * deserialize wraps the buffer in the instance's codec, then reads a platform ID and two repeating
 * groups. Each group is held as a count followed by a list of strings, one group for pbu values
 * and one for setId values.
 */
package com.galnevel.fea.serializer.values.oms;

import com.galnevel.fea.protocol.values.oms.codec.ValuesOmsExecRptInfoCodec;
import com.galnevel.fea.serializer.values.IValuesMsgBean;
import com.galnevel.fea.serializer.values.IValuesMsgDeserializer;

import io.netty.buffer.ByteBuf;

import java.util.List;

/**
 * 执行报告信息消息反序列化器
 *
 */
public class ValuesExecRptInfoDeserializer
        implements IValuesMsgDeserializer<ValuesExecRptInfoDeserializer.ValuesExecRptInfoBean> {

    /**
     * One codec per deserializer, rewrapped on each call instead of being created per message.
     */
    private ValuesOmsExecRptInfoCodec omsExecRptInfoCodec = new ValuesOmsExecRptInfoCodec();

    @Override
    public ValuesExecRptInfoBean deserialize(ByteBuf encodeBuf) {
        omsExecRptInfoCodec.wrapDecoder(encodeBuf);
        ValuesExecRptInfoBean execRptInfoBean = new ValuesExecRptInfoBean();
        execRptInfoBean.platformId = omsExecRptInfoCodec.platformID();
        // The group count is stored as decoded and is not taken from pbuList.size(); nothing here
        // checks that the count and the list length agree.
        execRptInfoBean.pbuNoGroups = omsExecRptInfoCodec.pbuNoGroups();
        // Stores the list object that pbuList returns as it is, with no copy made in this method.
        execRptInfoBean.pbuList = omsExecRptInfoCodec.pbuList();
        // Same count-then-list pattern as the pbu group, this time for setId values.
        execRptInfoBean.setIdNoGroups = omsExecRptInfoCodec.setIDNoGroups();
        execRptInfoBean.setIdList = omsExecRptInfoCodec.setIDList();

        return execRptInfoBean;
    }

    /**
     * 执行报告信息消息体
     */
    public static class ValuesExecRptInfoBean implements IValuesMsgBean {
        /**
         * platformId is a short, matching the platform ID in ValuesPlatformStateBean.
         */
        private short platformId;
        private int pbuNoGroups;
        private List<String> pbuList;
        private int setIdNoGroups;
        private List<String> setIdList;

        public short getPlatformId() {
            return platformId;
        }

        public void setPlatformId(short platformId) {
            this.platformId = platformId;
        }

        public int getPbuNoGroups() {
            return pbuNoGroups;
        }

        public void setPbuNoGroups(int pbuNoGroups) {
            this.pbuNoGroups = pbuNoGroups;
        }

        public List<String> getPbuList() {
            return pbuList;
        }

        public void setPbuList(List<String> pbuList) {
            this.pbuList = pbuList;
        }

        public int getSetIdNoGroups() {
            return setIdNoGroups;
        }

        public void setSetIdNoGroups(int setIdNoGroups) {
            this.setIdNoGroups = setIdNoGroups;
        }

        public List<String> getSetIdList() {
            return setIdList;
        }

        public void setSetIdList(List<String> setIdList) {
            this.setIdList = setIdList;
        }
    }
}
