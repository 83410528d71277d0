package com.galnevel.fea.mvar.example;

import com.galnevel.fea.mvar.Adder;
import com.galnevel.fea.mvar.LatencyRecorder;
import com.galnevel.fea.mvar.Maxer;
import com.galnevel.fea.mvar.Status;
import com.galnevel.fea.mvar.varserver.VarServer;

/**
 * The README's example: a few variables, exposed and served by VarServer at
 * http://127.0.0.1:PORT/vars (PORT is the first argument, 8888 by default).
 */
public class VarServerExample {
    // Exposed variables are held weakly, so the example keeps its status.
    private static Status<String> state;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        Adder requests = new Adder("example", "requests");
        Maxer biggest = new Maxer("example_biggest");
        LatencyRecorder latency = new LatencyRecorder("example", "call");
        state = new Status<>("example_state", "running");
        // The server binds to loopback only, so the page is reachable from this host alone.
        VarServer.start("127.0.0.1", port);
        // The loop never ends. Each 100 ms, biggest cycles up to 99 and latency cycles through
        // 0..49.
        for (long i = 1; ; i++) {
            requests.addValue(1);
            biggest.addValue((int) (i % 100));
            latency.addValue(i % 50);
            Thread.sleep(100);
        }
    }
}
