/*
 * Wraps one decoded OMS message with fields pulled from its log prefix and its step text. The
 * constructor fills them in a fixed sequence: first the log time from the first 23 prefix
 * characters, then the parsed step message (for execution reports also the client order id and
 * business PBU), then the PBU from a "pbu=" field in the prefix. Getters expose the results;
 * fields a message type does not supply stay null.
 */
package com.galnevel.fea.dataflow.omsflow.parser;

import com.galnevel.fea.dataflow.decoder.ValuesOmsPrtclDecoder;
import com.galnevel.fea.dataflow.omsflow.step.StepConstant;
import com.galnevel.fea.dataflow.omsflow.step.StepMsg;
import com.galnevel.fea.serializer.values.oms.ValuesExecRptDeserializer;
import com.galnevel.fea.serializer.values.oms.ValuesGeneralRespDeserializer;
import com.galnevel.fea.serializer.values.oms.ValuesNewOrderDeserializer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OmsMsgWrap {

    /**
     * The length of the sample timestamp, 23 characters; a prefix shorter than that throws from
     * substring, which OmsFlowParser.parseLine catches and treats as a bad line.
     */
    private static final int LOG_TIME_OFFSET = "2020-03-19 18:01:48.834".length();
    private ValuesOmsPrtclDecoder.ValuesOmsMsgBean msg;
    private String beginString;
    private StepMsg stepMsg;
    private String pbu;
    private String bizPbu;

    private String reff;

    private String stepText;

    private String logtime;

    /**
     * Matches exactly five digits followed by a comma, so "pbu=12345," yields 12345, while a
     * six-digit value or one with no comma after it does not match and pbu stays null.
     */
    private static final Pattern PBU_PATTERN = Pattern.compile("pbu=(\\d{5}),");

    public OmsMsgWrap(String beginString, ValuesOmsPrtclDecoder.ValuesOmsMsgBean msg) {
        this.beginString = beginString;
        this.msg = msg;

        buildLogtime();
        buildStepMsg();
        buildPbu();
    }

    private void buildLogtime() {
        this.logtime = beginString.substring(0, LOG_TIME_OFFSET);
    }

    /**
     * Only new-order requests, execution reports and general responses carry step text; any other
     * body leaves stepText and stepMsg null. Malformed step text throws out of the constructor.
     */
    private void buildStepMsg() {
        if (msg.getBody() instanceof ValuesNewOrderDeserializer.ValuesOrderReqBean) {
            ValuesNewOrderDeserializer.ValuesOrderReqBean bean = (ValuesNewOrderDeserializer.ValuesOrderReqBean) msg.getBody();
            stepText = bean.getReqStepText();
            stepMsg = new StepMsg(stepText);
        } else if (msg.getBody() instanceof ValuesExecRptDeserializer.ValuesExecRptBean) {
            ValuesExecRptDeserializer.ValuesExecRptBean bean = (ValuesExecRptDeserializer.ValuesExecRptBean) msg.getBody();
            stepText = bean.getExecRptStepText();
            stepMsg = new StepMsg(stepText);
            // Tag 11 and the role-1 party are read only for execution reports, so reff and bizPbu
            // stay null for the other two types; bizPbu also stays null when no party has that
            // role.
            reff = stepMsg.getTagValue(StepConstant.clOrdIdTag);
            StepMsg.PartyEntry bizPbuParty = stepMsg.getPartyEntry(StepConstant.pbuPartyRoleValue);
            if (bizPbuParty != null) {
                bizPbu = bizPbuParty.getPartyId();
            }
        } else if (msg.getBody() instanceof ValuesGeneralRespDeserializer.ValuesGeneralRespBean) {
            ValuesGeneralRespDeserializer.ValuesGeneralRespBean bean = (ValuesGeneralRespDeserializer.ValuesGeneralRespBean) msg.getBody();
            stepText = bean.getRespStepText();
            stepMsg = new StepMsg(stepText);
        }
    }

    private void buildPbu() {
        Matcher m = PBU_PATTERN.matcher(beginString);
        if (m.find()) {
            pbu = m.group(1);
        }
    }

    public ValuesOmsPrtclDecoder.ValuesOmsMsgBean getMsg() {
        return msg;
    }

    public String getBeginString() {
        return beginString;
    }

    public StepMsg getStepMsg() {
        return stepMsg;
    }

    public String getPbu() {
        return pbu;
    }

    public String getBizPbu() {
        return bizPbu;
    }

    public String getReff() {
        return reff;
    }

    public String getStepText() {
        return stepText;
    }

    public String getLogtime() {
        return logtime;
    }
}
