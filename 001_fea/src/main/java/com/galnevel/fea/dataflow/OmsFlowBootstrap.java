/*
 * Command-line entry that loads a JSON config and unzips any .zip archives in the read directory
 * into that same directory. It then picks the files whose names match the inbound or outbound OMS
 * log patterns. Each picked file is parsed into the store directory under its own name plus
 * ".oms". When outDb is set, a single SQLite database in the store directory is handed to every
 * parser. Config filters are added per file only when their lists are non-empty, and a failure on
 * one file is logged before the loop moves on to the next.
 */
package com.galnevel.fea.dataflow;

import com.galnevel.fea.AuxiliaryConstant;
import com.galnevel.fea.dataflow.omsflow.config.OmsFlowConfig;
import com.galnevel.fea.dataflow.omsflow.db.SqliteDB;
import com.galnevel.fea.dataflow.omsflow.filter.MsgTypeOmsFlowFilter;
import com.galnevel.fea.dataflow.omsflow.filter.ReqIdOmsFlowFilter;
import com.galnevel.fea.dataflow.omsflow.filter.StepSeparatorFlowFilter;
import com.galnevel.fea.dataflow.omsflow.filter.StepTypeOmsFlowFilter;
import com.galnevel.fea.dataflow.omsflow.parser.OmsFlowParser;
import com.galnevel.fea.util.CommonUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OmsFlowBootstrap {
    private static final Logger LOGGER =  LogManager.getLogger(OmsFlowBootstrap.class);

    private static final String DATA_FLOW_JSON_PATH = "./cfg/OmsFlowParseCfg.json";

    /**
     * Used with matches(), so the whole name must fit: "tdgw-inOms_1.log" matches, while
     * "tdgw-inOms_1.log.zip" does not.
     */
    private static final String OMS_IN_FILE = "tdgw-inOms.*\\.log$";

    private static final String OMS_OUT_FILE = "tdgw-outOms.*\\.log$";

    private static final Pattern OMS_IN_PATTERN = Pattern.compile(OMS_IN_FILE);

    private static final Pattern OMS_OUT_PATTERN = Pattern.compile(OMS_OUT_FILE);

    private static final String OMS_PARSE_SUFFIX = ".oms";

    private static final String FLOW_DB_NAME = "OmsDataFlow.db";

    public static void main(String[] args) {
        try {
            // The config path is relative to the working directory; any exception from loading or
            // parsing is logged rather than thrown, so the process still ends normally.
            OmsFlowConfig cfg = CommonUtil.loadJsonFile(DATA_FLOW_JSON_PATH, OmsFlowConfig.class);
            parseFiles(cfg);
        } catch (Exception e) {
            LOGGER.warn("Parse exception:", e);
        }
    }

    private static SqliteDB getSqliteDb(final OmsFlowConfig cfg) throws Exception {
        String dbFileName = cfg.storeDir + File.separator + FLOW_DB_NAME;
        File dbFile = new File(dbFileName);
        SqliteDB db = null;
        // Returns null when outDb is false, and that null is passed to every parser.
        if (cfg.outDb) {
            db = SqliteDB.getInstance(dbFile.getPath());
        }
        return db;
    }

    private static void checkOutDir(final OmsFlowConfig cfg) {
        String outDir = cfg.storeDir;
        // The "check" child is only a probe: it is its parent, storeDir itself, that is tested and
        // created, and a failed mkdirs throws.
        File dirFile = new File(outDir + File.separator + "check");
        if (!dirFile.getParentFile().exists()) {
            if (!dirFile.getParentFile().mkdirs()) {
                throw new RuntimeException("mkdirs fail:" + dirFile.getParent());
            }
        }
    }

    private static void parseFiles(final OmsFlowConfig cfg) throws Exception {
        File readDirFile = new File(cfg.readDir);
        File storeDirFile = new File(cfg.storeDir);
        // Unzipping comes before listing, so logs extracted from archives are picked up in this
        // same run.
        unzipFiles(readDirFile);
        List<String> fileList = new ArrayList<>();
        // list() returns null when readDir is missing or not a directory, which is handled like an
        // empty directory.
        String[] dirFileList = readDirFile.list();
        if (dirFileList == null || dirFileList.length == 0) {
            LOGGER.warn("dir not found file. {}", readDirFile);
            return;
        }
        for (String fileName : dirFileList) {
            if (OMS_IN_PATTERN.matcher(fileName).matches() || OMS_OUT_PATTERN.matcher(fileName).matches()) {
                fileList.add(fileName);
            }
        }
        if (fileList.size() == 0) {
            LOGGER.warn("dir not found file. {}", readDirFile);
            return;
        }
        // The output directory and database are only created once at least one matching file
        // exists.
        checkOutDir(cfg);
        SqliteDB db = getSqliteDb(cfg);
        for (String fileName : fileList) {
            try {
                String inFileName = readDirFile.getPath() + File.separator + fileName;
                String outFileName = storeDirFile.getPath() + File.separator + fileName + OMS_PARSE_SUFFIX;
                OmsFlowParser parser = new OmsFlowParser(inFileName, outFileName, db);
                // The filter lists must not be null, since isEmpty is called on them directly.
                if (!cfg.msgTypeFilter.isEmpty()) {
                    parser.addFilter(new MsgTypeOmsFlowFilter(cfg.msgTypeFilter));
                }
                if (!cfg.reqIdFilter.isEmpty()) {
                    parser.addFilter(new ReqIdOmsFlowFilter(cfg.reqIdFilter));
                }
                if (!cfg.stepTypeFilter.isEmpty()) {
                    parser.addFilter(new StepTypeOmsFlowFilter(cfg.stepTypeFilter));
                }
                // The separator filter is always added, and always after the optional filters.
                parser.addFilter(new StepSeparatorFlowFilter(cfg.stepSeparator));
                parser.parse();
            } catch (Exception e) {
                LOGGER.warn("parse file:{} exception:", fileName, e);
            }
        }
    }

    /**
     * Archives are extracted next to themselves, and same-named files are overwritten because the
     * output streams open with append false.
     */
    private static void unzipFiles(File dirFile) {
        String[] fileList = dirFile.list();
        if (null == fileList) {
            LOGGER.warn("dir not found file. {}", dirFile);
            return;
        }
        for (String fileName : fileList) {
            if (fileName.endsWith(AuxiliaryConstant.ZIP)) {
                File zipFile = new File(dirFile.getPath(), fileName);
                decompressZipFile(zipFile.getPath(), zipFile.getParent());
            }
        }
    }

    /**
     * Failures are logged, not thrown. The remaining entries of that archive are skipped.
     * Directory entries are skipped; the folders a file needs are made when it is written.
     */
    private static void decompressZipFile(String zipPath, String outputDir) {
        LOGGER.info("decompressZipFile;{}", zipPath);
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath), AuxiliaryConstant.CHARSET);
             BufferedInputStream inputStream = new BufferedInputStream(zis)) {
            ZipEntry entry;
            while (null != (entry = zis.getNextEntry())) {
                if (entry.isDirectory()) {
                    continue;
                }
                File outFile = new File(outputDir, entry.getName());
                File baseDir = new File(outputDir).getCanonicalFile();
                // Rejects entries such as "../x.log" whose canonical path falls outside outputDir;
                // the IOException ends this archive and is logged below.
                if (!outFile.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
                    throw new IOException("entry outside of output dir. " + entry.getName());
                }
                if (!outFile.getParentFile().exists() && !outFile.getParentFile().mkdirs()) {
                    throw new IOException("create dir fail. " + outFile.getParent());
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(outFile, false);
                     BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream)) {
                    byte[] buf = new byte[1024];
                    int bytesRead;
                    // Copies the current entry in chunks of at most 1024 bytes until it is
                    // exhausted.
                    while ((bytesRead = inputStream.read(buf)) != -1) {
                        bufferedOutputStream.write(buf, 0, bytesRead);
                    }
                }
            }
        } catch (IOException cause) {
            LOGGER.error("zipPath {}, outputDir {}", zipPath, outputDir, cause);
        }
    }

}
