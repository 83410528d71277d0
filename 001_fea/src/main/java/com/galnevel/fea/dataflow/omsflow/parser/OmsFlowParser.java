/*
 * Converts a log file of hex-dumped OMS messages into a file of JSON lines, and can also store
 * each kept message in SQLite. parse reads the input line by line and parseLine splits each line
 * at the "dump=" token. It decodes the hex into a message wrapped with its log prefix, every added
 * filter must accept it, and then writeLine and insertOutDb emit it. Filters must be added before
 * parse runs; the database may be null, which turns off inserts and the final commit.
 */
package com.galnevel.fea.dataflow.omsflow.parser;

import com.galnevel.fea.GlobalInstance;
import com.galnevel.fea.dataflow.decoder.ValuesOmsPrtclDecoder;
import com.galnevel.fea.dataflow.omsflow.db.SqliteDB;
import com.galnevel.fea.dataflow.omsflow.filter.IOmsFlowFilter;

import io.netty.buffer.ByteBufUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OmsFlowParser {

    private static final Logger LOGGER = LogManager.getLogger(OmsFlowParser.class);

    private static final String DUMP_TOKEN = "dump=";

    private File readFile;

    private File writeFile;

    /**
     * Applied in insertion order; the first filter returning false drops the message and later
     * filters are not called. An empty list keeps every decoded line.
     */
    private List<IOmsFlowFilter> filters;

    /**
     * Optional; null disables both insertOutDb and commitOutDb.
     */
    private SqliteDB db;

    /**
     * Only builds File objects; nothing is opened or checked until parse runs.
     */
    public OmsFlowParser(String readFileName, String writeFileName, SqliteDB db) {
        filters = new ArrayList<>();

        readFile = new File(readFileName);
        writeFile = new File(writeFileName);

        this.db = db;
    }

    public void addFilter(IOmsFlowFilter filter) {
        filters.add(filter);
    }

    /**
     * Returns null for a line with no "dump=" token, an undecodable payload or a malformed step
     * text; the caller skips such lines, so one bad line never stops the run.
     */
    private OmsMsgWrap parseLine(String line) {
        int startPoint = line.indexOf(DUMP_TOKEN);
        if (-1 == startPoint) {
            LOGGER.error("{} not find dump= token. {}", readFile.getPath(), line);
            return null;
        }

        // The prefix keeps the "dump=" token itself, so writeLine can append JSON straight after
        // it; if the token starts at index 40, the prefix is characters 0 to 44 and the hex starts
        // at 45.
        String beginString = line.substring(0, startPoint + DUMP_TOKEN.length());

        String dumpFlowData = line.substring(startPoint + DUMP_TOKEN.length());

        try {
            byte[] bytes = ByteBufUtil.decodeHexDump(dumpFlowData);
            // Building OmsMsgWrap can also throw on a short prefix or bad step text, which is why
            // it sits inside the same try.
            ValuesOmsPrtclDecoder.ValuesOmsMsgBean msg = ValuesOmsPrtclDecoder.INSTANCE.deserialize(bytes);
            return new OmsMsgWrap(beginString, msg);
        } catch (Exception cause) {
            LOGGER.error("{} oms msg decoder error.{}", readFile.getPath(), line, cause);
            return null;
        }
    }

    private void writeLine(BufferedWriter writer, OmsMsgWrap msgWrap) throws IOException {
        // Each output line is the original log prefix followed by the decoded message as JSON, so
        // the hex dump is replaced in place.
        String line = msgWrap.getBeginString() + GlobalInstance.GSON.toJson(msgWrap.getMsg()) + "\n";
        writer.write(line);
    }

    private void insertOutDb(OmsMsgWrap msgWrap) {
        if (null == db) {
            return;
        }
        try {
            // A failed insert is logged and the row skipped; parsing continues and earlier rows
            // stay pending for the commit.
            db.insertMsgWrap(msgWrap);
        } catch (SQLException e) {
            LOGGER.error("{} insert db error", readFile.getPath(), e);
        }
    }


    /**
     * Errors of any kind here are only logged, so a failed commit does not propagate out of parse.
     */
    private void commitOutDb() {
        try {
            if (null != db) {
                db.commit();
            }
        } catch (Exception e) {
            LOGGER.error("{} db commit error", readFile.getPath(), e);
        }
    }

    /**
     * The output file is truncated, not appended. A read or write failure ends the whole parse
     * and is logged as an error, but the finally block still commits rows inserted so far.
     */
    public void parse() {
        try {
            long startTime = System.currentTimeMillis();
            LOGGER.info("{} parse start", readFile.getPath());
            // Both streams use the platform default charset; the writer is closed, and so flushed,
            // when this block ends, before the end timing is logged.
            try (FileInputStream fis = new FileInputStream(readFile.getPath());
                 InputStreamReader isr = new InputStreamReader(fis);
                 BufferedReader br = new BufferedReader(isr);
                 FileOutputStream fos = new FileOutputStream(writeFile.getPath(), false);
                 OutputStreamWriter osr = new OutputStreamWriter(fos);
                 BufferedWriter bw = new BufferedWriter(osr)) {
                String line;
                while (null != (line = br.readLine())) {
                    // Blank lines are skipped silently, unlike lines without the token, which
                    // parseLine logs as errors.
                    if (line.isEmpty()) {
                        continue;
                    }
                    OmsMsgWrap msgWrap = parseLine(line);
                    if (null == msgWrap) {
                        continue;
                    }
                    boolean filterPass = true;
                    for (IOmsFlowFilter filter : filters) {
                        if (!filter.filter(msgWrap)) {
                            filterPass = false;
                            break;
                        }
                    }
                    if (filterPass) {
                        writeLine(bw, msgWrap);
                        // A line is written to the file before its database insert, so an insert
                        // failure still leaves it in the output.
                        insertOutDb(msgWrap);
                    }
                }
            }
            // Reached only when the whole file was read without an exception.
            LOGGER.info("{} parse end, cost {} ms", readFile.getPath(), System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            LOGGER.error("{} parse error:", readFile.getPath(), e);
        } finally {
            commitOutDb();
        }
    }
}
