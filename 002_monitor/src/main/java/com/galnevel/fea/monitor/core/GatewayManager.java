/*
 * Keeps one monitoring controller per gateway alias, grouped by gateway type, and drives each
 * controller's lifecycle. init loads the nodes from the database and skips invalid ones. It builds
 * an MDGW or TDGW controller for each remaining node, starts timed nodes whose window contains the
 * current time, and registers Quartz start and stop jobs for timed nodes. add, update and delete
 * change the controller map and the jobs together under the instance lock. update and delete
 * refuse to act unless the controller is STOPPED, and start and stop check the controller state
 * before handing off to the controller.
 */
package com.galnevel.fea.monitor.core;

import com.galnevel.fea.monitor.GatewayMonitorConstant;
import com.galnevel.fea.monitor.core.ctrl.AbstractGwController;
import com.galnevel.fea.monitor.core.ctrl.ControllerState;
import com.galnevel.fea.monitor.core.ctrl.MdgwController;
import com.galnevel.fea.monitor.core.ctrl.TdgwController;
import com.galnevel.fea.monitor.core.metricdata.mdgw.MdgwMonitorItemEnum;
import com.galnevel.fea.monitor.core.metricdata.tdgw.TdgwMonitorItemEnum;
import com.galnevel.fea.monitor.mybatis.entity.GatewayNodeEntity;
import com.galnevel.fea.monitor.mybatis.service.GatewayNodeService;
import com.galnevel.fea.monitor.protobuf.Login;
import com.galnevel.fea.monitor.schedule.QuartzScheduler;
import com.galnevel.fea.monitor.schedule.job.quartz.GwControllerStartJob;
import com.galnevel.fea.monitor.schedule.job.quartz.GwControllerStopJob;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.vertx.DeployVerticle;
import com.galnevel.fea.monitor.vertx.response.HttpStrResp;
import com.galnevel.fea.monitor.vertx.vo.GatewayNodeVo;

import io.vertx.core.Vertx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GatewayManager {

    private static final Logger LOGGER = LogManager.getLogger(GatewayManager.class);

    /**
     * The constructor fills the outer map with an empty inner map for every enum value, so
     * get(type) is non-null for any real type. Inner maps are keyed by alias name, so an alias can
     * appear once per type.
     */
    private final Map<GatewayTypeEnum,Map<String,AbstractGwController>> gwControllerMap = new ConcurrentHashMap<>();

    /**
     * Private, so the only instance is the one the holder class creates when getInstance is first
     * called.
     */
    private GatewayManager(){
        for(GatewayTypeEnum gatewayType : GatewayTypeEnum.values()){
            gwControllerMap.putIfAbsent(gatewayType,new ConcurrentHashMap<>());
        }
    }

    public static GatewayManager getInstance(){
        return GatewayManagerHolder.INSTANCE;
    }

    public void init(){

        List<GatewayNodeVo> gatewayNodeVoList = new ArrayList<>();

        List<GatewayNodeEntity> gatewayNodeList = GatewayNodeService.getInstance().searchGatewayFromDB();

        // Every row is converted first; validation and controller creation happen in a second pass
        // over the converted list.
        for(GatewayNodeEntity node : gatewayNodeList){
            GatewayNodeVo gatewayNodeVo = new GatewayNodeVo(node);
            gatewayNodeVoList.add(gatewayNodeVo);
        }


        for(GatewayNodeVo nodeVo : gatewayNodeVoList){

            // An invalid node gets neither a controller nor jobs.
            if(!nodeVo.verifyValid()){
                LOGGER.warn("{} gatewayNode invalid.",nodeVo.getAliasName());

                continue;
            }

            createCtrl(nodeVo);

            // Only timed nodes already inside their window are started here; every other valid
            // node gets a controller but is left unstarted.
            if(MonitorTypeEnum.isTimingMonitor(nodeVo.getMonitorType()) && CommonUtil.inTimeRegion(nodeVo.getBeginHour(),nodeVo.getBeginMinute(),nodeVo.getEndHour(),nodeVo.getEndMinute()) ) {
                start(DeployVerticle.getInstance().getVertx(),nodeVo.getGatewayType(),nodeVo.getAliasName());
            }

            if(MonitorTypeEnum.isTimingMonitor(nodeVo.getMonitorType())){
                // Unlike add, the result of job registration is ignored here, so the controller
                // stays in the map even if registration returns false.
                registerStartAndStopJob(nodeVo.getGatewayType(),nodeVo.getAliasName(),nodeVo);
            }
        }

    }


    /**
     * Rejects the node once its type already holds GATEWAY_MAX_NUM controllers or the alias is
     * taken. Any leftover jobs for the alias are removed before new ones are registered.
     */
    public synchronized HttpStrResp add(Vertx vertx,GatewayNodeVo nodeVo){

        GatewayTypeEnum gatewayType = nodeVo.getGatewayType();
        String aliasName = nodeVo.getAliasName();

        // The limit is counted per gateway type. For example, if GATEWAY_MAX_NUM were 10, an
        // eleventh MDGW node would be rejected while TDGW nodes are counted separately.
        if(gwControllerMap.get(gatewayType).size() >= GatewayMonitorConstant.GATEWAY_MAX_NUM){
            LOGGER.warn("{} {} add fail, gateway has reached maximum {}.",gatewayType,aliasName,GatewayMonitorConstant.GATEWAY_MAX_NUM);
            return new HttpStrResp("网关个数已达到最大值.",false);
        }

        if(exist(gatewayType,aliasName)){
            LOGGER.warn("{} {} aliasName existed.",gatewayType,aliasName);
            return new HttpStrResp("网关已存在.",false);
        }

        if(GwControllerStartJob.checkExists(gatewayType,aliasName)){
            LOGGER.warn("{} {} exist startJob remove job.",gatewayType,aliasName);
            GwControllerStartJob.deregisterJob(gatewayType,aliasName);
        }

        if(GwControllerStopJob.checkExists(gatewayType,aliasName)){
            LOGGER.warn("{} {} exist stopJob remove job.",gatewayType,aliasName);
            GwControllerStopJob.deregisterJob(gatewayType,aliasName);
        }

        // Jobs are registered before the controller is created, so a failed registration returns
        // without touching the map.
        if(MonitorTypeEnum.isTimingMonitor(nodeVo.getMonitorType())){
            if(!registerStartAndStopJob(gatewayType,aliasName,nodeVo)){
                return new HttpStrResp("定时监控Job注册失败. 请稍后重试",false);
            }
        }

        createCtrl(nodeVo);

        // For a timed node already inside its window, the response comes from start instead of the
        // plain success message.
        if(MonitorTypeEnum.isTimingMonitor(nodeVo.getMonitorType()) && CommonUtil.inTimeRegion(nodeVo.getBeginHour(),nodeVo.getBeginMinute(),nodeVo.getEndHour(),nodeVo.getEndMinute()) ) {
            return start(vertx,nodeVo.getGatewayType(),nodeVo.getAliasName());
        }

        return new HttpStrResp("添加配置成功.",true);
    }

    /**
     * The lookup uses the type and alias from the new node, so this replaces the controller for
     * that same alias and cannot move a node to another alias or type.
     */
    public synchronized HttpStrResp update(Vertx vertx,GatewayNodeVo nodeVo){

        GatewayTypeEnum gatewayType = nodeVo.getGatewayType();
        String aliasName = nodeVo.getAliasName();

        AbstractGwController oldGwCtrl = gwControllerMap.get(gatewayType).get(aliasName);


        if(null == oldGwCtrl){
            LOGGER.warn("{} {} not found",gatewayType,aliasName);
            return new HttpStrResp("网关不存在.",false);
        }

        ControllerState currentCtrlState = oldGwCtrl.getState();

        // A running or connecting controller must be stopped by hand first, because the old
        // controller is removed from the map below without being stopped.
        if(ControllerState.STOPPED != currentCtrlState){

            LOGGER.info("please stop {} {} firstly.",gatewayType,aliasName);

            return new HttpStrResp("请先手动取消监控，再更新. 当前状态 " + currentCtrlState,false);
        }

        GatewayNodeVo oldNodeVo = oldGwCtrl.getGatewayNodeVo();

        // Jobs are removed only if the old node was timed, because this class registers jobs for
        // timed nodes only.
        if(MonitorTypeEnum.isTimingMonitor(oldNodeVo.getMonitorType())){
            unRegisterStartAndStopJob(oldNodeVo.getGatewayType(),oldNodeVo.getAliasName());
        }

        // If the job registration below fails, the old controller and its jobs are put back.
        deleteCtrl(gatewayType,aliasName);

        if(MonitorTypeEnum.isTimingMonitor(nodeVo.getMonitorType())){

            if(!registerStartAndStopJob(gatewayType,aliasName,nodeVo)){
                // The rollback puts back the same controller object, which keeps its state. The
                // old jobs are registered again without checking the result.
                gwControllerMap.get(gatewayType).put(aliasName, oldGwCtrl);
                if(MonitorTypeEnum.isTimingMonitor(oldNodeVo.getMonitorType())){
                    registerStartAndStopJob(gatewayType,aliasName,oldNodeVo);
                }
                return new HttpStrResp("定时监控Job注册失败. 请稍后重试",false);
            }
        }


        // A fresh controller replaces the removed one, so runtime state held by the old controller
        // is not carried over.
        createCtrl(nodeVo);

        if(MonitorTypeEnum.isTimingMonitor(nodeVo.getMonitorType()) && CommonUtil.inTimeRegion(nodeVo.getBeginHour(),nodeVo.getBeginMinute(),nodeVo.getEndHour(),nodeVo.getEndMinute()) ) {
            return start(vertx,nodeVo.getGatewayType(),nodeVo.getAliasName());
        }

        return new HttpStrResp("更新配置成功.",true);

    }

    public synchronized HttpStrResp delete(GatewayTypeEnum gatewayType,String aliasName){

        AbstractGwController oldGwCtrl = gwControllerMap.get(gatewayType).get(aliasName);


        if(null == oldGwCtrl){
            LOGGER.warn("{} {} not found",gatewayType,aliasName);
            return new HttpStrResp("网关不存在.",false);
        }

        ControllerState currentCtrlState = oldGwCtrl.getState();

        // This has the same STOPPED precondition as update, because deleteCtrl drops the
        // controller without stopping it.
        if(ControllerState.STOPPED != currentCtrlState){

            LOGGER.info("please stop {} {} firstly.",gatewayType,aliasName);

            return new HttpStrResp("请先手动取消监控，再删除配置. 当前状态 " + currentCtrlState,false);
        }

        GatewayNodeVo oldNodeVo = oldGwCtrl.getGatewayNodeVo();


        // Jobs are removed before the controller so that no scheduled start can fire for an alias
        // that is being deleted.
        if(MonitorTypeEnum.isTimingMonitor(oldNodeVo.getMonitorType())){
            unRegisterStartAndStopJob(oldNodeVo.getGatewayType(),oldNodeVo.getAliasName());
        }

        deleteCtrl(gatewayType,aliasName);

        return new HttpStrResp("删除配置成功.",true);
    }

    public synchronized List<GatewayNodeVo> searchAllGatewayList(){
        if(null == gwControllerMap){
            return new ArrayList<>();
        }

        // The list holds the node objects owned by the controllers themselves. Its order follows
        // ConcurrentHashMap iteration, which is not fixed.
        List<GatewayNodeVo> gatewayNodeVoList = new ArrayList<>();

        Set<Map.Entry<GatewayTypeEnum,Map<String,AbstractGwController>>> gatewayEntrySet = gwControllerMap.entrySet();

        for(Map.Entry<GatewayTypeEnum,Map<String,AbstractGwController>> gatewayEntry : gatewayEntrySet){

            Set<Map.Entry<String,AbstractGwController>> ctrlEntrySet = gatewayEntry.getValue().entrySet();

            for(Map.Entry<String,AbstractGwController> ctrlEntry :  ctrlEntrySet){

                AbstractGwController gwCtrl = ctrlEntry.getValue();

                gatewayNodeVoList.add(gwCtrl.getGatewayNodeVo());
            }
        }

        return gatewayNodeVoList;
    }

    public synchronized HttpStrResp start(Vertx vertx,GatewayTypeEnum gatewayType,String aliasName){
        AbstractGwController gwCtrl = gwControllerMap.get(gatewayType).get(aliasName);

        if(null == gwCtrl){
            LOGGER.warn("{} {} not found",gatewayType,aliasName);
            return new HttpStrResp("网关不存在.",false);
        }

        ControllerState ctrlState = gwCtrl.getState();
        // ControllerState.canStart decides which states allow a start. Any other state is rejected
        // and named in the response text.
        if(!ControllerState.canStart(ctrlState) ){
            LOGGER.warn("{} {} current state {}",gatewayType,aliasName,ctrlState);
            return new HttpStrResp("正在监控中。当前状态 " + ctrlState,false);
        }

        LOGGER.info("{} {} try to connecting.",gatewayType,aliasName);

        // Success here only means the controller's start was invoked; the message says connecting
        // has begun, not that the connection succeeded.
        gwCtrl.start(vertx);

        return new HttpStrResp("开始连接网关.",true);
    }

    public synchronized HttpStrResp stop(GatewayTypeEnum gatewayType,String aliasName){
        AbstractGwController gwCtrl = gwControllerMap.get(gatewayType).get(aliasName);

        if(null == gwCtrl){
            LOGGER.warn("{} {} not found",gatewayType,aliasName);
            return new HttpStrResp("网关不存在.",false);
        }

        ControllerState ctrlState = gwCtrl.getState();
        // ControllerState.canStop decides which states allow a stop; a controller already idle is
        // rejected with its state in the message.
        if(!ControllerState.canStop(ctrlState)){
            LOGGER.warn("{} {} current state {}",gatewayType,aliasName,ctrlState);
            return new HttpStrResp("已处于未监控状态。当前状态 " + ctrlState,false);
        }


        LOGGER.info("{} {} disconnect.",gatewayType,aliasName);

        gwCtrl.stop();

        return new HttpStrResp("取消监控网关.",true);
    }

    public Collection<AbstractGwController> getGwCtrls(GatewayTypeEnum gatewayType){
        // This is a read-only view backed by the live inner map, so it reflects later adds and
        // deletes, but callers cannot remove controllers through it.
        return Collections.unmodifiableCollection(gwControllerMap.get(gatewayType).values());
    }


    /**
     * Passes the node's begin and end hour and minute strings unchanged to the scheduler and
     * returns its result. add and update treat false as a registration failure.
     */
    private boolean registerStartAndStopJob(GatewayTypeEnum gatewayType,String aliasName,GatewayNodeVo nodeVo ){
        String beginHour = nodeVo.getBeginHour();
        String beginMinute = nodeVo.getBeginMinute();
        String endHour = nodeVo.getEndHour();
        String endMinute = nodeVo.getEndMinute();

        return QuartzScheduler.INSTANCE.registerStartAndStopJob(gatewayType, aliasName, beginHour, beginMinute, endHour, endMinute);
    }

    private void unRegisterStartAndStopJob(GatewayTypeEnum gatewayType,String aliasName){

        QuartzScheduler.INSTANCE.unRegisterStartAndStopJob(gatewayType,aliasName);

    }


    private boolean exist(GatewayTypeEnum gatewayType,String aliasName){
        // The outer containsKey is true for every enum value because the constructor fills all
        // types, so the result depends on the alias check.
        return gwControllerMap.containsKey(gatewayType) && gwControllerMap.get(gatewayType).containsKey(aliasName);
    }

    private void createCtrl(GatewayNodeVo nodeVo){

        // GatewayTypeEnum has only MDGW and TDGW, so the warning branch is reached only when the
        // type is null, and then no controller is created.
        if(GatewayTypeEnum.MDGW == nodeVo.getGatewayType()){
            createMdgwCtrl(GatewayTypeEnum.MDGW,nodeVo);
        }
        else if(GatewayTypeEnum.TDGW == nodeVo.getGatewayType()){
            createTdgwCtrl(GatewayTypeEnum.TDGW,nodeVo);
        }
        else{
            LOGGER.warn("{} invalid GatewayType {}",nodeVo.getAliasName(),nodeVo.getGatewayType());
        }
    }

    private void createMdgwCtrl(GatewayTypeEnum gatewayType,GatewayNodeVo nodeVo){

        // The metrics to subscribe are built from the node's item list by the MDGW item enum. put
        // replaces any controller already under this alias.
        List<Login.MetricP> metricPList = MdgwMonitorItemEnum.generateMetrics(nodeVo.getItemList());

        MdgwController ctrl = new MdgwController(nodeVo,metricPList);

        gwControllerMap.get(gatewayType).put(nodeVo.getAliasName(), ctrl);

    }

    private void createTdgwCtrl(GatewayTypeEnum gatewayType,GatewayNodeVo nodeVo){

        // The same as the MDGW path, except that the metrics come from the TDGW item enum.
        List<Login.MetricP> metricPList = TdgwMonitorItemEnum.generateMetrics(nodeVo.getItemList());

        TdgwController ctrl = new TdgwController(nodeVo,metricPList);

        gwControllerMap.get(gatewayType).put(nodeVo.getAliasName(), ctrl);
    }


    private AbstractGwController deleteCtrl(GatewayTypeEnum gatewayType,String aliasName){
        // Returns the removed controller, or null if the alias was absent; the callers here ignore
        // the returned value and do not stop it.
        return gwControllerMap.get(gatewayType).remove(aliasName);
    }
    
    /**
     * JVM class initialization runs once, on the first getInstance call, so concurrent first
     * callers still get a single instance.
     */
    private static class GatewayManagerHolder {// NOSONAR
        private static final GatewayManager INSTANCE = new GatewayManager();
    }

}
