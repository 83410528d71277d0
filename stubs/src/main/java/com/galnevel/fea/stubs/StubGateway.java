package com.galnevel.fea.stubs;

import com.galnevel.fea.monitor.protobuf.Error.ErrorP;
import com.galnevel.fea.monitor.protobuf.ExecRptIndexP;
import com.galnevel.fea.monitor.protobuf.Login.LoginP;
import com.galnevel.fea.monitor.protobuf.Login.MetricP;
import com.galnevel.fea.monitor.protobuf.Login.MetricsSubP;
import com.galnevel.fea.monitor.protobuf.MdgwFileTaskRunMetricP;
import com.galnevel.fea.monitor.protobuf.MdgwForwardTaskRunMetricP;
import com.galnevel.fea.monitor.protobuf.MdgwMdTaskRunMetricP;
import com.galnevel.fea.monitor.protobuf.MdgwStaticInfoP;
import com.galnevel.fea.monitor.protobuf.MdgwTaskOutputP;
import com.galnevel.fea.monitor.protobuf.PbMessage.PbMessageP;
import com.galnevel.fea.monitor.protobuf.PbMessage.PbMessageP.MsgType;
import com.galnevel.fea.monitor.protobuf.TdgwOmsSessionMetricP;
import com.galnevel.fea.monitor.protobuf.TdgwPbuOutputP;
import com.galnevel.fea.monitor.protobuf.TdgwPbuRunMetricP;
import com.galnevel.fea.monitor.protobuf.TdgwStaticInfoP;

import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.ServerWebSocket;
import io.vertx.core.json.JsonArray;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for a TDGW / MDGW gateway, for running and testing the monitor where no gateway can be
 * had. It serves /tdgw/monitor and /mdgw/monitor over WebSocket: answers a login with a login (an
 * ErrorP when the target identity is not its type), answers a metric subscription with the
 * metrics it supports, then pushes each one every period seconds with counters that grow while it
 * runs and their per-second rates; output lines (period -1) are pushed once a second. It also
 * answers the address test GET /tdgw/getLocalIps and /mdgw/getLocalIps.
 */
public class StubGateway {
    private static final List<String> PLATFORMS = Arrays.asList("DTP", "BTP");
    private static final List<String> TASKS = Arrays.asList("marketDataTask", "fileTask", "forwardTask");

    private final Vertx vertx = Vertx.vertx();

    /** Starts on 127.0.0.1 and the port given (9001 by default). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9001;
        new StubGateway().start("127.0.0.1", port);
        System.out.println("stand-in gateway on 127.0.0.1:" + port + " (/tdgw/monitor, /mdgw/monitor)");
    }

    public void start(String host, int port) throws Exception {
        CompletableFuture<HttpServer> bound = new CompletableFuture<>();
        vertx.createHttpServer()
                .requestHandler(req -> {
                    if (req.path().endsWith("/getLocalIps")) {
                        req.response().putHeader("content-type", "application/json").end(localIps());
                    } else {
                        req.response().setStatusCode(404).end();
                    }
                })
                .websocketHandler(ws -> {
                    if ("/tdgw/monitor".equals(ws.path())) {
                        new Session(ws, "TDGW");
                    } else if ("/mdgw/monitor".equals(ws.path())) {
                        new Session(ws, "MDGW");
                    } else {
                        ws.reject();
                    }
                })
                .listen(port, host, res -> {
                    if (res.succeeded()) {
                        bound.complete(res.result());
                    } else {
                        bound.completeExceptionally(res.cause());
                    }
                });
        bound.get(30, TimeUnit.SECONDS);
    }

    private static String localIps() {
        JsonArray ips = new JsonArray();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    ips.add(addr.getHostAddress());
                }
            }
        } catch (Exception e) {
            ips.add("127.0.0.1");
        }
        return ips.encode();
    }

    private static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    /** A count that grows at a steady rate from its creation, and its rate since the last read. */
    private static final class Counter {
        private final long startMs = System.currentTimeMillis();
        private final long perSecond;
        private long lastCount;
        private long lastMs = startMs;
        private long tps;

        Counter(long perSecond) {
            this.perSecond = perSecond;
        }

        long next() {
            long nowMs = System.currentTimeMillis();
            long count = (nowMs - startMs) * perSecond / 1000;
            if (nowMs > lastMs) {
                tps = (count - lastCount) * 1000 / (nowMs - lastMs);
            }
            lastCount = count;
            lastMs = nowMs;
            return count;
        }

        long tps() {
            return tps;
        }
    }

    /** One monitor connection. */
    private final class Session {
        private final ServerWebSocket ws;
        private final String type;
        private final List<Long> timers = new ArrayList<>();
        private final Map<String, Counter> counters = new HashMap<>();
        private long events;

        Session(ServerWebSocket ws, String type) {
            this.ws = ws;
            this.type = type;
            ws.binaryMessageHandler(this::onMessage);
            ws.closeHandler(v -> timers.forEach(vertx::cancelTimer));
        }

        private Counter counter(String name, long perSecond) {
            return counters.computeIfAbsent(name, k -> new Counter(perSecond));
        }

        private void send(PbMessageP.Builder msg) {
            ws.writeFinalBinaryFrame(Buffer.buffer(msg.build().toByteArray()));
        }

        private void onMessage(Buffer data) {
            try {
                PbMessageP msg = PbMessageP.parseFrom(data.getBytes());
                if (MsgType.LoginType == msg.getMsgType()) {
                    onLogin(msg.getLogin());
                } else if (MsgType.MetricsSubType == msg.getMsgType()) {
                    onSubscribe(msg.getMetricsSub());
                }
            } catch (Exception e) {
                send(PbMessageP.newBuilder().setMsgType(MsgType.ErrorType)
                        .setError(ErrorP.newBuilder().setErrorStatus(2).setText("bad message: " + e.getMessage())));
            }
        }

        private void onLogin(LoginP login) {
            if (!type.equals(login.getTargetIdentity())) {
                send(PbMessageP.newBuilder().setMsgType(MsgType.ErrorType).setError(ErrorP.newBuilder()
                        .setErrorStatus(1).setText("target identity " + login.getTargetIdentity() + " is not " + type)));
                return;
            }
            send(PbMessageP.newBuilder().setMsgType(MsgType.LoginType).setLogin(LoginP.newBuilder()
                    .setIdentity(type).setTargetIdentity(login.getIdentity())
                    .setPingPongInt(login.getPingPongInt()).setPrtclVersion(login.getPrtclVersion())));
        }

        private boolean supports(MetricP m) {
            String item = m.getMonitorType();
            switch (m.getMetricName()) {
                case "T001":
                case "M001":
                    return m.getMetricName().startsWith(type.substring(0, 1)) && item.isEmpty();
                case "T002":
                case "T003":
                case "T004":
                    return "TDGW".equals(type) && PLATFORMS.contains(item);
                case "M002":
                    return "MDGW".equals(type) && "marketDataTask".equals(item);
                case "M003":
                    return "MDGW".equals(type) && "fileTask".equals(item);
                case "M004":
                    return "MDGW".equals(type) && "forwardTask".equals(item);
                case "M005":
                    return "MDGW".equals(type) && TASKS.contains(item);
                default:
                    return false;
            }
        }

        private void onSubscribe(MetricsSubP sub) {
            MetricsSubP.Builder answer = MetricsSubP.newBuilder().setSoftware(type);
            for (MetricP m : sub.getMetricsList()) {
                if (supports(m)) {
                    answer.addMetrics(m);
                    push(m);
                    long delay = TimeUnit.SECONDS.toMillis(m.getPeriod() > 0 ? m.getPeriod() : 1);
                    timers.add(vertx.setPeriodic(delay, id -> push(m)));
                }
            }
            send(PbMessageP.newBuilder().setMsgType(MsgType.MetricsSubType).setMetricsSub(answer));
        }

        private void push(MetricP m) {
            String item = m.getMonitorType();
            PbMessageP.Builder msg = PbMessageP.newBuilder();
            String address = ws.localAddress().toString();
            switch (m.getMetricName()) {
                case "T001":
                    msg.setMsgType(MsgType.TdgwStaticInfoType).setTdgwStaticInfo(TdgwStaticInfoP.newBuilder()
                            .setTdgwVersion("stub-1.0").setCertType("X509").setCertAlgorithm("RSA")
                            .setCertIdentifier("stub-tdgw").setCertExpiryDate("20991231").setCertRemainingDay(365));
                    break;
                case "T002": {
                    Counter send = counter(item + "-send", 120);
                    Counter receive = counter(item + "-receive", 100);
                    long sent = send.next();
                    msg.setMsgType(MsgType.TdgwPbuRunMetricType).setPbuRunMetric(TdgwPbuRunMetricP.newBuilder()
                            .setPlatform(item).setEnvNum("1").setPbu("10001").setState("running")
                            .setPlatformState("open").setPlatformDateTime(now("yyyyMMdd-HH:mm:ss"))
                            .setTradeDay(now("yyyyMMdd")).setLowestOmsPrtclVersion("1.0").addSuccessSubPbu("10001")
                            .setSendPkgCnt(sent).setSendPkgTps(send.tps())
                            .setReceivePkgCnt(receive.next()).setReceivePkgTps(receive.tps())
                            .setServerAddress(address).setThrottle(1000).setReqSize(10).setMaxReqSize(100)
                            .setPeakReqSize(20).addExecRptIndex(ExecRptIndexP.newBuilder()
                                    .setPbu("10001").setSetId(1).setNextRptIndex(sent + 1)));
                    break;
                }
                case "T003": {
                    Counter send = counter(item + "-oms-send", 80);
                    Counter receive = counter(item + "-oms-receive", 60);
                    long received = receive.next();
                    msg.setMsgType(MsgType.TdgwOmsSessionMetricType).setOmsSessionMetric(TdgwOmsSessionMetricP
                            .newBuilder().setPlatform(item).setPbu("10001").setState("running").setOmsId("oms1")
                            .setSendPkgCnt(send.next()).setSendPkgTps(send.tps())
                            .setReceivePkgCnt(received).setReceivePkgTps(receive.tps())
                            .setOrderCnt(received / 2).setExecRptCnt(received / 3).setGeneralRespCnt(received / 10)
                            .setOrderRejectCnt(received / 50));
                    break;
                }
                case "T004":
                    msg.setMsgType(MsgType.TdgwPbuOutputType).setTdgwPbuOutput(TdgwPbuOutputP.newBuilder()
                            .setPlatform(item).setPbu("10001").setHappenTime(now("yyyy-MM-dd HH:mm:ss"))
                            .setLevel("INFO").setInfo(item + " event " + (++events)));
                    break;
                case "M001":
                    msg.setMsgType(MsgType.MdgwStaticInfoType).setMdgwStaticInfo(MdgwStaticInfoP.newBuilder()
                            .setMdgwVersion("stub-1.0").setLowestVssPrtclVersion("1.0").setCertIdentifier("stub-mdgw")
                            .setCertType("X509").setCertAlgorithm("RSA").setCertExpiryDate("20991231")
                            .setCertRemainingDay(365).setTransportType("tcp"));
                    break;
                case "M002": {
                    Counter receive = counter(item, 200);
                    long received = receive.next();
                    msg.setMsgType(MsgType.MdgwMdTaskRunMetricType).setMdTaskRunMetric(MdgwMdTaskRunMetricP
                            .newBuilder().setEnvNum("1").setTaskName(item).setTaskState("running")
                            .setReceivePkgNum(received).setReceivePkgTps(receive.tps()).setLossPkgRate("0.00%")
                            .setMdFileProcessTps(receive.tps() / 2).setProcessPkgTps(receive.tps())
                            .addSecurityType("stock").setServerAddress(address).setVssId("vss1")
                            .addVssInfo(MdgwMdTaskRunMetricP.VssInfoP.newBuilder().setCompId("vss1")
                                    .setAddr(address).setSendTps(receive.tps())));
                    break;
                }
                case "M003": {
                    Counter receive = counter(item, 50);
                    msg.setMsgType(MsgType.MdgwFileTaskRunMetricType).setFileTaskRunMetric(MdgwFileTaskRunMetricP
                            .newBuilder().setEnvNum("1").setTaskName(item).setTaskState("running")
                            .setReceivePkgNum(receive.next()).setReceivePkgTps(receive.tps()).setLossPkgRate("0.00%")
                            .setProcessPkgTps(receive.tps()).addFileType("txt").setServerAddress(address));
                    break;
                }
                case "M004": {
                    Counter receive = counter(item, 150);
                    long received = receive.next();
                    msg.setMsgType(MsgType.MdgwForwardTaskRunMetricType).setForwardTaskRunMetric(
                            MdgwForwardTaskRunMetricP.newBuilder().setEnvNum("1").setTaskName(item)
                                    .setTaskState("running").setReceivePkgNum(received).setReceivePkgTps(receive.tps())
                                    .setLossPkgRate("0.00%").setProcessPkgTps(receive.tps()).setForwardPkgNum(received)
                                    .addForwardType("stock").setServerAddress(address).setVssId("vss1"));
                    break;
                }
                case "M005":
                    msg.setMsgType(MsgType.MdgwTaskOutputType).setMdgwTaskOutput(MdgwTaskOutputP.newBuilder()
                            .setTaskName(item).setHappenTime(now("yyyy-MM-dd HH:mm:ss")).setLevel("INFO")
                            .setInfo(item + " event " + (++events)));
                    break;
                default:
                    return;
            }
            send(msg);
        }
    }
}
