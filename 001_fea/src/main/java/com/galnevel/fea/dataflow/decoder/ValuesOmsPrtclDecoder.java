/*
 * Decodes one values-protocol OMS message from a byte array into a head, body and tail bean,
 * returned either as the bean or as JSON via GlobalInstance.GSON. The head deserializer reads the
 * buffer first, and then a head codec wrapped on the same buffer supplies the message type. That
 * type, converted with String.valueOf, selects a body deserializer from a static map, and the body
 * is read from a slice the codec provides. The tail is read from the original buffer. The map is
 * filled by the constructor of the single INSTANCE, and the codec is one instance field rewrapped
 * on every call, so calls on INSTANCE should not overlap.
 */
package com.galnevel.fea.dataflow.decoder;

import com.galnevel.fea.GlobalInstance;
import com.galnevel.fea.protocol.values.oms.ValuesMsgTypeEnum;
import com.galnevel.fea.protocol.values.oms.codec.ValuesOmsHeadCodec;
import com.galnevel.fea.serializer.values.IValuesMsgDeserializer;
import com.galnevel.fea.serializer.values.oms.ValuesExecRptDeserializer;
import com.galnevel.fea.serializer.values.oms.ValuesExecRptEndOfStreamDeserializer;
import com.galnevel.fea.serializer.values.oms.ValuesExecRptIndexSyncDeserializer;
import com.galnevel.fea.serializer.values.oms.ValuesExecRptInfoDeserializer;
import com.galnevel.fea.serializer.values.oms.ValuesGeneralRespDeserializer;
import com.galnevel.fea.serializer.values.oms.ValuesHeadDeserializer;
import com.galnevel.fea.serializer.values.oms.ValuesHeartbeatDeserializer;
import com.galnevel.fea.serializer.values.oms.ValuesLogonDeserializer;
import com.galnevel.fea.serializer.values.oms.ValuesLogoutDeserializer;
import com.galnevel.fea.serializer.values.oms.ValuesNewOrderDeserializer;
import com.galnevel.fea.serializer.values.oms.ValuesOrderRejectDeserializer;
import com.galnevel.fea.serializer.values.oms.ValuesPlatformStateDeserializer;
import com.galnevel.fea.serializer.values.oms.ValuesTailDeserializer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.util.HashMap;
import java.util.Map;

public class ValuesOmsPrtclDecoder {

    private static final ValuesHeadDeserializer HEAD_DESERIALIZER = new ValuesHeadDeserializer();

    private ValuesOmsHeadCodec omsHeadCodec = new ValuesOmsHeadCodec();

    private static final Map<String, IValuesMsgDeserializer<?>> BODY_DESERIALIZER;

    private static final ValuesTailDeserializer TAIL_DESERIALIZER = new ValuesTailDeserializer();

    static {
        BODY_DESERIALIZER = new HashMap<>();
    }

    /**
     * Must stay after the static block: static initializers run in textual order, so the
     * constructor would otherwise put into a null map and fail class initialization.
     */
    public static final ValuesOmsPrtclDecoder INSTANCE = new ValuesOmsPrtclDecoder();

    private ValuesOmsPrtclDecoder() {
        BODY_DESERIALIZER.put(ValuesMsgTypeEnum.LOGON.getMsgTypeOfString(),
                new ValuesLogonDeserializer());
        BODY_DESERIALIZER.put(ValuesMsgTypeEnum.LOGOUT.getMsgTypeOfString(),
                new ValuesLogoutDeserializer());
        BODY_DESERIALIZER.put(ValuesMsgTypeEnum.HEARTBEAT.getMsgTypeOfString(),
                new ValuesHeartbeatDeserializer());
        BODY_DESERIALIZER.put(ValuesMsgTypeEnum.NEW_ORDER.getMsgTypeOfString(),
                new ValuesNewOrderDeserializer());
        BODY_DESERIALIZER.put(ValuesMsgTypeEnum.EXEC_RPT.getMsgTypeOfString(),
                new ValuesExecRptDeserializer());
        BODY_DESERIALIZER.put(ValuesMsgTypeEnum.GENERAL_RESP.getMsgTypeOfString(),
                new ValuesGeneralRespDeserializer());
        BODY_DESERIALIZER.put(ValuesMsgTypeEnum.ORDER_REJECT.getMsgTypeOfString(),
                new ValuesOrderRejectDeserializer());
        BODY_DESERIALIZER.put(ValuesMsgTypeEnum.PLATFORM_STATE.getMsgTypeOfString(),
                new ValuesPlatformStateDeserializer());
        BODY_DESERIALIZER.put(ValuesMsgTypeEnum.EXEC_RPT_INFO.getMsgTypeOfString(),
                new ValuesExecRptInfoDeserializer());
        BODY_DESERIALIZER.put(ValuesMsgTypeEnum.EXEC_RPT_INDEX_SYNC.getMsgTypeOfString(),
                new ValuesExecRptIndexSyncDeserializer());
        BODY_DESERIALIZER.put(ValuesMsgTypeEnum.EXEC_RPT_END_OF_STREAM.getMsgTypeOfString(),
                new ValuesExecRptEndOfStreamDeserializer());
    }

    /**
     * Wraps the array without copying it and always releases the buffer in finally. An
     * unregistered message type makes the map lookup return null, so the call throws.
     */
    public String decodeValuesOmsPrtcl(final byte[] bytes) {
        ByteBuf msgBuf = Unpooled.wrappedBuffer(bytes);
        try {
            Object head = HEAD_DESERIALIZER.deserialize(msgBuf);
            omsHeadCodec.wrapDecoder(msgBuf);
            String msgTypeStr = String.valueOf(omsHeadCodec.msgType());
            // The body deserializer works on the codec's body slice rather than on msgBuf, while
            // the tail is then read from msgBuf.
            Object body = BODY_DESERIALIZER.get(msgTypeStr).deserialize(omsHeadCodec.sliceBody());
            Object tail = TAIL_DESERIALIZER.deserialize(msgBuf);
            return GlobalInstance.GSON.toJson(new ValuesOmsMsgBean(head, body, tail));
        } finally {
            ReferenceCountUtil.release(msgBuf);
        }
    }


    /**
     * Follows the same steps as decodeValuesOmsPrtcl but returns the bean instead of its JSON
     * form.
     */
    public ValuesOmsMsgBean deserialize(byte[] bytes) {
        ByteBuf msgBuf = Unpooled.wrappedBuffer(bytes);
        try {
            Object head = HEAD_DESERIALIZER.deserialize(msgBuf);
            omsHeadCodec.wrapDecoder(msgBuf);
            String msgTypeStr = String.valueOf(omsHeadCodec.msgType());
            Object body = BODY_DESERIALIZER.get(msgTypeStr).deserialize(omsHeadCodec.sliceBody());
            Object tail = TAIL_DESERIALIZER.deserialize(msgBuf);
            return new ValuesOmsMsgBean(head, body, tail);
        } finally {
            ReferenceCountUtil.release(msgBuf);
        }
    }

    /**
     * The body stays Object because its type depends on the message type; getHead and getTail
     * cast, so a head or tail set to any other type makes those getters throw ClassCastException.
     */
    public static class ValuesOmsMsgBean {
        private Object head;

        private Object body;

        private Object tail;

        public ValuesOmsMsgBean(Object head, Object body, Object tail) {
            this.head = head;
            this.body = body;
            this.tail = tail;
        }

        public ValuesHeadDeserializer.ValuesHeadBean getHead() {
            return (ValuesHeadDeserializer.ValuesHeadBean) head;
        }

        public void setHead(Object head) {
            this.head = head;
        }

        public Object getBody() {
            return body;
        }

        public void setBody(Object body) {
            this.body = body;
        }

        public ValuesTailDeserializer.ValuesTailBean getTail() {
            return (ValuesTailDeserializer.ValuesTailBean) tail;
        }

        public void setTail(Object tail) {
            this.tail = tail;
        }
    }

}
