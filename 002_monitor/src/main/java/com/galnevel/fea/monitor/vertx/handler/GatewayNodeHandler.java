/*
 * Exposes HTTP routes that add, update, delete, list, connect and disconnect gateway nodes,
 * keeping the in-memory GatewayManager and a database table in step. Each route runs one private
 * action and sends its reply through httpResponse, and any exception is logged and answered with
 * exceptionResponse. Add, update and delete change the manager first and the database second, and
 * add takes the node back out of the manager when its row is not stored. Connect and disconnect
 * act only on the manager, and listing reads the manager, not the database.
 */
package com.galnevel.fea.monitor.vertx.handler;

import com.galnevel.fea.monitor.core.GatewayManager;
import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.mybatis.SqlSessionFactoryUtil;
import com.galnevel.fea.monitor.mybatis.dao.GatewayNodeMapper;
import com.galnevel.fea.monitor.mybatis.entity.GatewayNodeEntity;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.vertx.response.HttpResp;
import com.galnevel.fea.monitor.vertx.response.HttpStrResp;
import com.galnevel.fea.monitor.vertx.vo.GatewayNodeVo;

import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GatewayNodeHandler extends AbstractHttpHandler{

    private static final Logger LOGGER             = LogManager.getLogger(GatewayNodeHandler.class);

    /**
     * One shared instance serves every route, since all fields are static constants and no
     * per-request state is kept.
     */
    public static final GatewayNodeHandler INSTANCE = new GatewayNodeHandler();

    /**
     * These key names are read from the delete JSON body and from the connect and disconnect
     * request parameters.
     */
    private static final String GATEWAY_TYPE_KEY = "gatewayType";
    private static final String ALIAS_NAME_KEY = "aliasName";

    @Override
    public void registerHttpHandler(Router router) {
        // Body handlers are registered for every method before the POST handlers below. Vert.x
        // matches routes in registration order, so without them getBodyAsString and getBodyAsJson
        // would find no body.
        router.route("/gatewaymonitor/addGateway").handler(BodyHandler.create());
        router.route("/gatewaymonitor/updateGateway").handler(BodyHandler.create());
        router.route("/gatewaymonitor/deleteGateway").handler(BodyHandler.create());

        router.post("/gatewaymonitor/addGateway").handler(event -> {
                try {
                    // When checkLogin returns false, permissionDenied answers and the return skips
                    // the action. The same guard is repeated in every route except allGateway.
                    if (!checkLogin(event)) {
                        permissionDenied(event);
                        return;
                    }
                    httpResponse(event, addGateway(event));
                } catch (Exception cause) {
                    // The message is empty, so the logged stack trace is what identifies the
                    // failure. The client gets only the generic exceptionResponse.
                    LOGGER.warn("", cause);
                    exceptionResponse(event);
                }
        });
        router.post("/gatewaymonitor/updateGateway").handler(event -> {
            try {
                if (!checkLogin(event)) {
                    permissionDenied(event);
                    return;
                }
                httpResponse(event, updateGateway(event));
            } catch (Exception cause) {
                LOGGER.warn("", cause);
                exceptionResponse(event);
            }
        });
        router.post("/gatewaymonitor/deleteGateway").handler(event -> {
            try {
                if (!checkLogin(event)) {
                    permissionDenied(event);
                    return;
                }
                httpResponse(event, deleteGateway(event));
            } catch (Exception cause) {
                LOGGER.warn("", cause);
                exceptionResponse(event);
            }
        });
        // This listing route runs without the checkLogin guard used by the other routes here.
        router.get("/gatewaymonitor/allGateway").handler(event -> {
            try {
                httpResponse(event, searchAllGateway());
            } catch (Exception cause) {
                LOGGER.warn("", cause);
                exceptionResponse(event);
            }
        });
        router.get("/gatewaymonitor/connectGateway").handler(event -> {
            try {
                if (!checkLogin(event)) {
                    permissionDenied(event);
                    return;
                }
                httpResponse(event, connectGateway(event));
            } catch (Exception cause) {
                LOGGER.warn("", cause);
                exceptionResponse(event);
            }
        });
        router.get("/gatewaymonitor/disconnectGateway").handler(event -> {
            try {
                if (!checkLogin(event)) {
                    permissionDenied(event);
                    return;
                }
                httpResponse(event, disconnectGateway(event));
            } catch (Exception cause) {
                LOGGER.warn("", cause);
                exceptionResponse(event);
            }
        });
    }

    private HttpStrResp addGateway(RoutingContext event){
        GatewayNodeVo gatewayNodeVo = CommonUtil.fromJson(event.getBodyAsString(), GatewayNodeVo.class);
        // A body that does not parse to a node, or that fails verifyValid, gets ERROR_MSG before
        // the manager or the database is touched.
        if(null == gatewayNodeVo || !gatewayNodeVo.verifyValid()){
            return new HttpStrResp(ERROR_MSG, false);
        }
        // One timestamp is used for both fields, so a new node starts with equal create and update
        // times.
        String nowTime = CommonUtil.formatNowTime();
        gatewayNodeVo.setCreateTime(nowTime);
        gatewayNodeVo.setUpdateTime(nowTime);

        //add to manager.
        HttpStrResp addResp = GatewayManager.getInstance().add(event.vertx(), gatewayNodeVo);
        // A refusal from the manager is returned unchanged, and nothing is written to the
        // database.
        if (!addResp.getSuccess()) {
            return addResp;
        }

        GatewayNodeEntity nodeEntity = new GatewayNodeEntity(gatewayNodeVo);

        //add to db.
        HttpStrResp dbFailResp = new HttpStrResp("数据库添加失败.", false);
        // openSession(true) opens an auto-commit session, so the insert needs no explicit commit.
        // Try-with-resources closes the session on every path, including the early success return.
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getManagerSession().openSession(true)) {
            GatewayNodeMapper nodeMapper = sqlSession.getMapper(GatewayNodeMapper.class);
            // A row found for this type and alias pair means the insert is skipped and the
            // duplicate reply is kept.
            if (null != nodeMapper.findGatewayInfo(nodeEntity.getGatewayType(), nodeEntity.getAliasName())) {
                LOGGER.info("found {} aliasName {} in db.", nodeEntity.getGatewayType(), nodeEntity.getAliasName());
                dbFailResp = new HttpStrResp("网关别名已在数据库中.", false);
            } else if (1 == nodeMapper.addGatewayInfo(nodeEntity)) {
                return new HttpStrResp("添加成功.", true);
            }
        }
        // Not stored: the node leaves the manager again.
        GatewayManager.getInstance().stop(gatewayNodeVo.getGatewayType(), gatewayNodeVo.getAliasName());
        GatewayManager.getInstance().delete(gatewayNodeVo.getGatewayType(), gatewayNodeVo.getAliasName());
        return dbFailResp;
    }

    /**
     * Only updateTime is refreshed, and createTime stays as sent in the body. The manager is
     * updated first, then the row, and success needs exactly one updated row.
     */
    private HttpStrResp updateGateway(RoutingContext event){
        GatewayNodeVo gatewayNodeVo = CommonUtil.fromJson(event.getBodyAsString(), GatewayNodeVo.class);
        if(null == gatewayNodeVo || !gatewayNodeVo.verifyValid()){
            return new HttpStrResp(ERROR_MSG, false);
        }
        String nowTime = CommonUtil.formatNowTime();
        gatewayNodeVo.setUpdateTime(nowTime);
        //update to manager.
        HttpStrResp updateResp = GatewayManager.getInstance().update(event.vertx(), gatewayNodeVo);
        if (!updateResp.getSuccess()) {
            return updateResp;
        }

        GatewayNodeEntity nodeEntity = new GatewayNodeEntity(gatewayNodeVo);

        //update to db.
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getManagerSession().openSession(true)) {
            GatewayNodeMapper nodeMapper = sqlSession.getMapper(GatewayNodeMapper.class);
            if (1 == nodeMapper.updateGatewayInfo(nodeEntity)) {
                return new HttpStrResp("更新成功.", true);
            }
        }
        return new HttpStrResp("数据库更新失败.", false);
    }

    private HttpStrResp deleteGateway(RoutingContext event){
        // JsonObject.getString gives null for a missing key, so an absent gatewayType or aliasName
        // reaches the validation below as null.
        JsonObject jsonObject = event.getBodyAsJson();
        String gatewayTypeStr = jsonObject.getString(GATEWAY_TYPE_KEY);
        String aliasName = jsonObject.getString(ALIAS_NAME_KEY);
        if(!GatewayTypeEnum.legalType(gatewayTypeStr) || CommonUtil.emptyCheck(aliasName)){
            LOGGER.warn("gatewayType {} aliasName {} invalid.", gatewayTypeStr, aliasName);
            return new HttpStrResp(ERROR_MSG, false);
        }
        // After legalType accepts the string, it is turned into the enum for the manager. The
        // database delete below is keyed by the raw string instead.
        GatewayTypeEnum gatewayType = CommonUtil.fromJson(gatewayTypeStr, GatewayTypeEnum.class);
        //delete from manager.
        HttpStrResp deleteResp = GatewayManager.getInstance().delete(gatewayType, aliasName);
        if(!deleteResp.getSuccess()){
            return deleteResp;
        }

        //delete from db.
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getManagerSession().openSession(true)) {
            GatewayNodeMapper nodeMapper = sqlSession.getMapper(GatewayNodeMapper.class);
            // Exactly one deleted row counts as success. Zero rows, or any other count, give the
            // failure reply.
            if (1 == nodeMapper.deleteGatewayInfo(gatewayTypeStr, aliasName)) {
                return new HttpStrResp("删除成功.", true);
            }
        }
        return new HttpStrResp("数据库更新失败.", false);
    }

    /**
     * Lists the nodes held in the manager's memory, wrapped in a successful HttpResp, without
     * querying the database.
     */
    private HttpResp searchAllGateway(){
        LOGGER.debug("receive request. search all gateway");

        List<GatewayNodeVo> gatewayNodeVoList = GatewayManager.getInstance().searchAllGatewayList();
        return new HttpResp(gatewayNodeVoList, true);
    }

    private HttpStrResp connectGateway(RoutingContext event){
        // These routes are GET, so type and alias come from request parameters rather than a body.
        // After validation, the manager's start reply is returned as is.
        String gatewayTypeStr = event.request().getParam(GATEWAY_TYPE_KEY);
        String aliasName = event.request().getParam(ALIAS_NAME_KEY);
        if(!GatewayTypeEnum.legalType(gatewayTypeStr) || CommonUtil.emptyCheck(aliasName)){
            LOGGER.warn("gatewayType {} aliasName {} invalid.", gatewayTypeStr, aliasName);
            return new HttpStrResp(ERROR_MSG, false);
        }
        GatewayTypeEnum gatewayType = CommonUtil.fromJson(gatewayTypeStr, GatewayTypeEnum.class);
        return GatewayManager.getInstance().start(event.vertx(), gatewayType, aliasName);
    }

    /**
     * Follows the same steps as connectGateway but calls stop, and the node's stored row is left
     * unchanged.
     */
    private HttpStrResp disconnectGateway(RoutingContext event){
        String gatewayTypeStr = event.request().getParam(GATEWAY_TYPE_KEY);
        String aliasName = event.request().getParam(ALIAS_NAME_KEY);
        if(!GatewayTypeEnum.legalType(gatewayTypeStr) || CommonUtil.emptyCheck(aliasName)){
            LOGGER.warn("gatewayType {} aliasName {} invalid.", gatewayTypeStr, aliasName);
            return new HttpStrResp(ERROR_MSG, false);
        }

        GatewayTypeEnum gatewayType = CommonUtil.fromJson(gatewayTypeStr, GatewayTypeEnum.class);
        return GatewayManager.getInstance().stop(gatewayType, aliasName);
    }
}
