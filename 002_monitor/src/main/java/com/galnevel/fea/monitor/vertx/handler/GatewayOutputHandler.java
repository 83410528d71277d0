/*
 * Serves recent output rows for a gateway from the monitor database over two POST routes: tdgw
 * output keyed by alias and platform, and mdgw output keyed by alias and task name. Each handler
 * reads a JSON body and returns ERROR_MSG if a text key is empty or the row count is missing.
 * Otherwise it runs one mapper query in an auto-commit session and returns the rows as a list of
 * string maps. Neither route checks login, and exceptions are logged and answered with
 * exceptionResponse.
 */
package com.galnevel.fea.monitor.vertx.handler;

import com.galnevel.fea.monitor.mybatis.SqlSessionFactoryUtil;
import com.galnevel.fea.monitor.mybatis.dao.MdgwTaskOutputMapper;
import com.galnevel.fea.monitor.mybatis.dao.TdgwPbuOutputMapper;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.vertx.response.HttpResp;
import com.galnevel.fea.monitor.vertx.response.HttpStrResp;

import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//每个网关被处理的信息输出(最近输出的N条数据)
public class GatewayOutputHandler extends AbstractHttpHandler{
    private static final Logger     LOGGER     = LogManager.getLogger(GatewayOutputHandler.class);
    private static final String ALIAS_NAME_KEY = "aliasName";
    private static final String PLATFORM_KEY = "platform";
    /**
     * This body key holds the number of rows requested. The code only checks that it is present
     * before passing it to the mapper.
     */
    private static final String INFO_NUM_KEY = "infoNum";

    private static final String TASK_NAME_KEY = "taskName";

    public static final GatewayOutputHandler INSTANCE = new GatewayOutputHandler();

    @Override
    public void registerHttpHandler(Router router) {
        // Body handlers must be registered before the POST handlers so that getBodyAsJson can read
        // the request body.
        router.route("/gatewaymonitor/tdgwOutputInfo").handler(BodyHandler.create());
        router.route("/gatewaymonitor/mdgwOutputInfo").handler(BodyHandler.create());

        router.post("/gatewaymonitor/tdgwOutputInfo").handler(event -> {
            try {
                httpResponse(event, fetchTdgwOutputInfo(event));
            } catch (Exception cause) {
                LOGGER.warn("fetch output info fail.", cause);
                exceptionResponse(event);
            }
        });
        router.post("/gatewaymonitor/mdgwOutputInfo").handler(event -> {
            try {
                httpResponse(event, fetchMdgwOutputInfo(event));
            } catch (Exception cause) {
                LOGGER.warn("fetch output info fail.", cause);
                exceptionResponse(event);
            }
        });
    }

    /**
     * Example: a body with aliasName "gw1", platform "p" and infoNum 10 passes validation and
     * sends those three values to the query. If infoNum is absent, the reply is ERROR_MSG. If
     * infoNum is a string, getInteger throws, and the route answers with exceptionResponse.
     */
    private HttpResp fetchTdgwOutputInfo(RoutingContext event){
        JsonObject jsonObject = event.getBodyAsJson();
        String aliasName = jsonObject.getString(ALIAS_NAME_KEY);
        String platform =  jsonObject.getString(PLATFORM_KEY);//平台id.
        Integer num =  jsonObject.getInteger(INFO_NUM_KEY); //请求多少条数据.
        // emptyCheck takes both strings in one call. num gets only a null check, so zero or
        // negative values reach the query.
        if(CommonUtil.emptyCheck(aliasName, platform) || null == num ){
            LOGGER.warn("invalid param. aliasName {} platform {} num {}", aliasName, platform, num);
            return new HttpStrResp(ERROR_MSG, false);
        }

        // This uses the monitor session factory, not the manager factory used for gateway nodes.
        // The session is closed as the list is returned.
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getMonitorSession().openSession(true)) {
            TdgwPbuOutputMapper tdgwOutputMapper = sqlSession.getMapper(TdgwPbuOutputMapper.class);
            List<Map<String, String>> infoList = tdgwOutputMapper.fetchTdgwOutputInfo(aliasName, platform, num);
            return new HttpResp(infoList, true);
        }
    }

    /**
     * Same flow as fetchTdgwOutputInfo, with taskName in place of platform and the mdgw mapper in
     * place of the tdgw one.
     */
    private HttpResp fetchMdgwOutputInfo(RoutingContext event){
        JsonObject jsonObject = event.getBodyAsJson();
        String aliasName = jsonObject.getString(ALIAS_NAME_KEY);
        String taskName =  jsonObject.getString(TASK_NAME_KEY);//任务名称.
        Integer num =  jsonObject.getInteger(INFO_NUM_KEY); //请求多少条数据.
        if(CommonUtil.emptyCheck(aliasName, taskName) || null == num ){
            LOGGER.warn("invalid param. aliasName {} taskName {} num {}", aliasName, taskName, num);
            return new HttpStrResp(ERROR_MSG, false);
        }

        try (SqlSession sqlSession = SqlSessionFactoryUtil.getMonitorSession().openSession(true)) {
            MdgwTaskOutputMapper mdgwOutputMapper = sqlSession.getMapper(MdgwTaskOutputMapper.class);
            List<Map<String, String>> infoList = mdgwOutputMapper.fetchMdgwOutputInfo(aliasName, taskName, num);
            return new HttpResp(infoList, true);
        }
    }
}
