package com.galnevel.fea.serializer.values;

/**
 * 国债现货报文接口
 *
 */
public interface IValuesMsgBean {
}
