package com.galnevel.fea.dataflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs OmsFlowBootstrap on hand-made logs; the working directory is target/test-run.
 */
public class OmsFlowBootstrapTest {
    private static final String PREFIX = "2024-05-06 09:30:00.123 INFO pbu=12345, session=1 dump=";
    private static final String ORDER_STEP = "9=20\u000135=D\u000111=REF0000001\u0001";
    private static final String REPORT_STEP = "9=30\u000135=8\u000111=REF0000001\u0001448=54321\u0001452=1\u0001";
    private static final String RESP_STEP = "9=10\u000135=j\u0001";

    private File readDir;
    private File storeDir;

    @Before
    public void cleanDirs() throws Exception {
        File base = new File("").getAbsoluteFile();
        readDir = new File(base, "logs");
        storeDir = new File(base, "store");
        for (File dir : new File[]{readDir, storeDir}) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            dir.mkdirs();
        }
    }

    private static byte[] text(String s, int len) {
        byte[] out = new byte[len];
        Arrays.fill(out, (byte) ' ');
        byte[] src = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(src, 0, out, 0, src.length);
        return out;
    }

    private static String frame(int msgType, int seq, byte[] body) {
        ByteBuffer buf = ByteBuffer.allocate(12 + body.length + 4);
        buf.putInt(msgType).putInt(seq).putInt(body.length).put(body).putInt(0x0A0B0C0D);
        StringBuilder sb = new StringBuilder();
        for (byte b : buf.array()) {
            sb.append(String.format("%02x", b));
        }
        return PREFIX + sb;
    }

    private static byte[] concat(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            byte[] b = p instanceof byte[] ? (byte[]) p
                    : p instanceof Long ? ByteBuffer.allocate(8).putLong((Long) p).array()
                    : p instanceof Short ? ByteBuffer.allocate(2).putShort((Short) p).array()
                    : ByteBuffer.allocate(4).putInt((Integer) p).array();
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    static String heartbeat() {
        return frame(3, 1, new byte[0]);
    }

    static String newOrder(String reqId) {
        return frame(10, 2, concat(text(reqId, 3), text("600000", 8), text("11111", 5), text("REF0000001", 10),
                ORDER_STEP.length(), text(ORDER_STEP, ORDER_STEP.length())));
    }

    static String execReport() {
        return frame(20, 3, concat(text("12345", 5), text("1", 3), 7L, text("R01", 3),
                REPORT_STEP.length(), text(REPORT_STEP, REPORT_STEP.length())));
    }

    static String generalResp() {
        return frame(21, 4, concat(text("R01", 3), text("11111", 5), text("REF0000002", 10), 0,
                RESP_STEP.length(), text(RESP_STEP, RESP_STEP.length())));
    }

    static String orderReject() {
        return frame(22, 5, concat(text("R02", 3), text("11111", 5), text("REF0000003", 10), 5009));
    }

    static String platformState() {
        return frame(30, 6, concat((short) 1, (short) 3));
    }

    private void writeLog(File file, String... lines) throws Exception {
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    private void run(String extraCfg) throws Exception {
        File cfgDir = new File("cfg");
        cfgDir.mkdirs();
        String json = "{\"readDir\":\"" + readDir.getPath() + "\",\"storeDir\":\"" + storeDir.getPath() + "\""
                + extraCfg + "}";
        Files.write(new File(cfgDir, "OmsFlowParseCfg.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        OmsFlowBootstrap.main(new String[0]);
    }

    private List<String> output(String logName) throws Exception {
        return Files.readAllLines(new File(storeDir, logName + ".oms").toPath(), StandardCharsets.UTF_8);
    }

    private List<String> rows(String tablePrefix) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + new File(storeDir, "OmsDataFlow.db"));
             Statement st = conn.createStatement()) {
            ResultSet tables = st.executeQuery("select name from sqlite_master where name like '" + tablePrefix + "%'");
            assertTrue(tables.next());
            String table = tables.getString(1);
            assertTrue(table, table.matches(tablePrefix + "20\\d{12}"));
            ResultSet rs = st.executeQuery("select * from " + table);
            while (rs.next()) {
                rows.add(rs.getString("reqid") + "," + rs.getString("bizpbu") + "," + rs.getString("reff")
                        + "," + rs.getString("logtime"));
            }
        }
        return rows;
    }

    @Test
    public void parsesInAndOutLogsIntoOmsFilesAndTables() throws Exception {
        writeLog(new File(readDir, "tdgw-inOms_1.log"), heartbeat(), newOrder("R01"), platformState());
        writeLog(new File(readDir, "tdgw-outOms_1.log"), execReport(), generalResp(), orderReject());
        writeLog(new File(readDir, "other.log"), heartbeat());
        run("");

        List<String> in = output("tdgw-inOms_1.log");
        assertEquals(3, in.size());
        assertTrue(in.get(0), in.get(0).startsWith(PREFIX + "{\"head\":{\"msgType\":3,\"msgSeqNum\":1,\"msgBodyLen\":0}"));
        assertTrue(in.get(0), in.get(0).endsWith("\"tail\":{\"checkSum\":168496141}}"));
        assertTrue(in.get(1), in.get(1).contains("\"reqId\":\"R01\",\"securityId\":\"600000  \""));
        assertTrue(in.get(1), in.get(1).contains("\"reqStepText\":\"9=20|35=D|11=REF0000001|\""));
        assertTrue(in.get(2), in.get(2).contains("\"body\":{\"platformId\":1,\"platformState\":3}"));
        List<String> out = output("tdgw-outOms_1.log");
        assertEquals(3, out.size());
        assertTrue(out.get(0), out.get(0).contains("\"reportIndex\":7"));
        assertTrue(out.get(2), out.get(2).contains("\"remark\":5009"));
        assertFalse(new File(storeDir, "other.log.oms").exists());

        assertEquals(Arrays.asList("R01,11111,REF0000001,2024-05-06 09:30:00.123"), rows("req_"));
        assertEquals(Arrays.asList("R01,54321,REF0000001,2024-05-06 09:30:00.123",
                "R01,11111,REF0000002,2024-05-06 09:30:00.123",
                "R02,11111,REF0000003,2024-05-06 09:30:00.123"), rows("rpt_"));
    }

    @Test
    public void writesNoDatabaseWhenOutDbIsOff() throws Exception {
        writeLog(new File(readDir, "tdgw-inOms_2.log"), newOrder("R01"));
        run(",\"outDb\":false");
        assertEquals(1, output("tdgw-inOms_2.log").size());
        assertFalse(new File(storeDir, "OmsDataFlow.db").exists());
    }

    @Test
    public void filtersDropWhatDoesNotMatch() throws Exception {
        writeLog(new File(readDir, "tdgw-inOms_3.log"), heartbeat(), newOrder("R01"), newOrder("X99"),
                execReport(), generalResp());
        run(",\"outDb\":false,\"msgTypeFilter\":\"1\\\\d|2\\\\d\",\"reqIdFilter\":\"R\\\\d+\","
                + "\"stepTypeFilter\":\"D|8\",\"stepSeparator\":\";\"");
        List<String> lines = output("tdgw-inOms_3.log");
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).contains("\"reqId\":\"R01\"")
                && lines.get(0).contains("\"9=20;35=D;11=REF0000001;\""));
        assertTrue(lines.get(1), lines.get(1).contains("\"msgType\":20"));
    }

    @Test
    public void extractsAndParsesLogsInsideZip() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(readDir, "day.zip")))) {
            zip.putNextEntry(new ZipEntry("older/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("tdgw-outOms_4.log"));
            zip.write(orderReject().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        run(",\"outDb\":false");
        assertEquals(1, output("tdgw-outOms_4.log").size());
    }

    @Test
    public void skipsBadLinesAndGoesOn() throws Exception {
        String good = heartbeat();
        // Bad: no dump, odd-length hex, hex with a space, a step field "35DD" with no '='.
        writeLog(new File(readDir, "tdgw-inOms_5.log"), "2024-05-06 09:30:00.123 no dump here",
                good.substring(0, good.length() - 1), PREFIX + "0000 0003", newOrder("R01").replace("33353d44", "33354444"),
                newOrder("R01"));
        run(",\"outDb\":false");
        List<String> lines = output("tdgw-inOms_5.log");
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).contains("\"reqId\":\"R01\""));
    }
}
