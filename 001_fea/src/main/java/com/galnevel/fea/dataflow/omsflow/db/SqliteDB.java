/*
 * Writes parsed OMS messages into an SQLite file over one connection held for the instance's
 * lifetime. getInstance opens the connection, creates a request table and a report table whose
 * names carry the creation timestamp, and then turns auto-commit off. insertMsgWrap sends
 * order-request bodies to the request table and general-response, execution-report and
 * order-reject bodies to the report table, and ignores any other body. Inserts stay pending until
 * the caller calls commit or rollback, and close releases the connection.
 */
package com.galnevel.fea.dataflow.omsflow.db;

import com.galnevel.fea.dataflow.omsflow.parser.OmsMsgWrap;
import com.galnevel.fea.serializer.values.oms.ValuesExecRptDeserializer.ValuesExecRptBean;
import com.galnevel.fea.serializer.values.oms.ValuesGeneralRespDeserializer.ValuesGeneralRespBean;
import com.galnevel.fea.serializer.values.oms.ValuesNewOrderDeserializer.ValuesOrderReqBean;
import com.galnevel.fea.serializer.values.oms.ValuesOrderRejectDeserializer.ValuesOrderRejectBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

//CHECKSTYLE:OFF
public class SqliteDB {

    private static final Logger LOGGER = LogManager.getLogger(SqliteDB.class);
    private static final String DRIVER = "org.sqlite.JDBC";
    /**
     * Opened in the constructor and used by every method; only close releases it.
     */
    private Connection conn;

    //请求表名
    private String reqTableName;
    //回报表名
    private String rptTableName;

    /**
     * The order matters: checkTable runs its own transaction and ends with auto-commit set back to
     * true, so auto-commit is turned off only after it. From then on every insert waits for an
     * explicit commit.
     */
    public static SqliteDB getInstance(String dbName) throws Exception {
        SqliteDB db = new SqliteDB(dbName);
        db.checkTable();
        db.setAutoCommit(false);
        return db;
    }

    private SqliteDB(String dbName) throws Exception {
        // Table names carry a timestamp so each instance writes to fresh tables; two instances
        // within one second share tables.
        String ts = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        this.reqTableName = "req_" + ts;
        this.rptTableName = "rpt_" + ts;
        // dbName is appended as a file path, so "out/flow.db" gives "jdbc:sqlite:out/flow.db"; the
        // driver opens that file, or creates it if it is missing, using default SQLiteConfig
        // settings.
        String url = "jdbc:sqlite:";
        url += dbName;
        SQLiteConfig cfg = new SQLiteConfig();
        SQLiteDataSource ds = new SQLiteDataSource(cfg);
        ds.setUrl(url);
        conn = ds.getConnection();
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        conn.setAutoCommit(autoCommit);

    }

    public void commit() throws SQLException {
        conn.commit();
    }

    public void rollback() throws SQLException {
        conn.rollback();
    }

    /**
     * Both tables are created in one transaction, so a failure rolls both back and rethrows. The
     * finally block always leaves auto-commit true, whatever the outcome.
     */
    private void checkTable() throws SQLException {
        try {
            conn.setAutoCommit(false);
            createReqTable();
            createRptTable();
            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            throw e;
        } finally {
            conn.setAutoCommit(true);
        }
    }

    /**
     * Counts sqlite_master entries of type table with this name and returns true only when the
     * count is exactly 1. The name is spliced into the SQL text; its only callers pass "req_" or
     * "rpt_" followed by 14 timestamp digits.
     */
    private boolean isTableExist(String tbName) throws SQLException {
        String sql = "select count(*) from sqlite_master where type='table' and name = '" + tbName + "'";
        Statement st = conn.createStatement();
        try {
            ResultSet res = st.executeQuery(sql);
            if (!res.next()) {
                return false;
            }
            return res.getInt(1) == 1;
        } finally {
            st.close();
        }
    }

    /**
     * Does nothing if the table already exists. Every column is NOT NULL, so inserting a request
     * with any null field fails with an SQLException. SQLite ignores the lengths in TEXT(n), so
     * longer values are stored as they are.
     */
    private void createReqTable() throws SQLException {
        if (isTableExist(this.reqTableName)) {
            return;
        }
        String sql = "CREATE TABLE " + this.reqTableName + " (\n" +
                //account
                "pbu  TEXT(5) NOT NULL ,\n"
                + "reqid  TEXT(3) NOT NULL,\n"
                + "securityid  TEXT(8) NOT NULL,\n"
                + "bizpbu  TEXT(5) NOT NULL,\n"
                + "reff  TEXT(10) NOT NULL, \n"
                + "steptext  TEXT(1024) NOT NULL,\n"
                //logtime
                + "logtime  TEXT(32) NOT NULL\n"
                + ")";

        Statement st = conn.createStatement();
        try {
            st.executeUpdate(sql);
        } finally {
            st.close();
        }

    }

    /**
     * Every column is nullable because each of the three report kinds fills a different subset of
     * columns. reportIndex is set only by execution reports, and remark only by general responses
     * and order rejects.
     */
    private void createRptTable() throws SQLException {
        if (isTableExist(this.rptTableName)) {
            return;
        }
        String sql = "CREATE TABLE " + this.rptTableName + " (\n"
                //pbu-account
                + "pbu  TEXT(5),\n"
                //setid-account
                + "setid  TEXT(3),\n"
                //reportindex-ExecRpt
                //-----------------for ExecRpt-----------------
                + "reportIndex  INTEGER,\n"
                + "reqid  TEXT(3) ,\n"
                + "bizpbu  TEXT(5) ,\n"
                + "reff  TEXT(10) ,\n"
                //-----------------for OrdRej or GeneralRsp-----------------
                + "remark  INTEGER ,\n"
                //steptext
                + "steptext  TEXT(1024),\n"
                //logtime
                + "logtime  TEXT(32)\n"
                + ")";

        Statement st = conn.createStatement();
        try {
            st.executeUpdate(sql);
        } finally {
            st.close();
        }
    }

    /**
     * Dispatches on the runtime class of the body and does not commit. A body of any other class
     * is skipped without an error.
     */
    public void insertMsgWrap(OmsMsgWrap msgWrap) throws SQLException {
        if (msgWrap.getMsg().getBody() instanceof ValuesOrderReqBean) {
            insertReq(msgWrap);
        } else if (msgWrap.getMsg().getBody() instanceof ValuesGeneralRespBean
                || msgWrap.getMsg().getBody() instanceof ValuesExecRptBean
                || msgWrap.getMsg().getBody() instanceof ValuesOrderRejectBean) {
            insertRpt(msgWrap);
        }
    }


    /**
     * The guard throws an unchecked exception if this is reached with another body type. Each call
     * prepares its own statement and closes it in finally.
     */
    private void insertReq(OmsMsgWrap msgWrap) throws SQLException {
        if (!(msgWrap.getMsg().getBody() instanceof ValuesOrderReqBean)) {
            throw new RuntimeException("not ValuesOrderReqBean");
        }
        String sql = "INSERT INTO " + this.reqTableName + " (" +
                "pbu,"
                + "reqid,"
                + "securityid,"
                + "bizpbu,"
                + "reff,"
                + "steptext,"
                + "logtime) " +
                "VALUES(?,?,?,?,?,?,?)";
        // The statement is prepared before the try block, so if preparation fails there is nothing
        // to close.
        PreparedStatement pst = conn.prepareStatement(sql);
        ValuesOrderReqBean bean = (ValuesOrderReqBean) msgWrap.getMsg().getBody();
        try {
            //pbu,reqid,securityid,bizpbu,reff,steptext,logtime
            int idx = 1;
            pst.setString(idx++, msgWrap.getPbu());
            pst.setString(idx++, bean.getReqId());
            pst.setString(idx++, bean.getSecurityId());
            pst.setString(idx++, bean.getBizPbu());
            pst.setString(idx++, bean.getReff());
            pst.setString(idx++, msgWrap.getStepText());
            pst.setString(idx++, msgWrap.getLogtime());
            pst.executeUpdate();
        } finally {
            pst.close();
        }
    }

    private void insertRpt(OmsMsgWrap msgWrap) throws SQLException {
        if (!(msgWrap.getMsg().getBody() instanceof ValuesGeneralRespBean)
                && !(msgWrap.getMsg().getBody() instanceof ValuesExecRptBean)
                && !(msgWrap.getMsg().getBody() instanceof ValuesOrderRejectBean)
        ) {
            throw new RuntimeException("not ValuesGeneralRespBean | ValuesExecRptBean | ValuesOrderRejectBean");
        }
        // The statement has nine placeholders, and each branch below binds all nine in this column
        // order.
        String sql = "INSERT INTO " + this.rptTableName + " (" +
                "pbu,"
                + "setid,"
                + "reportIndex,"
                + "reqid,"
                + "bizpbu,"
                + "reff,"
                + "remark,"
                + "steptext,"
                + "logtime) " +
                "VALUES(?,?,?,?,?,?,?,?,?)";
        PreparedStatement pst = conn.prepareStatement(sql);
        try {
            // For a general response, setid and reportIndex are stored as NULL, and remark is
            // bound with setInt.
            if (msgWrap.getMsg().getBody() instanceof ValuesGeneralRespBean) {
                ValuesGeneralRespBean bean = (ValuesGeneralRespBean) msgWrap.getMsg().getBody();
                int idx = 1;
                pst.setString(idx++, msgWrap.getPbu());
                pst.setString(idx++, null);
                pst.setObject(idx++, null);
                pst.setString(idx++, bean.getReqId());
                pst.setString(idx++, bean.getBizPbu());
                pst.setString(idx++, bean.getReff());
                pst.setInt(idx++, bean.getRemark());
                pst.setString(idx++, msgWrap.getStepText());
                pst.setString(idx++, msgWrap.getLogtime());
            } else if (msgWrap.getMsg().getBody() instanceof ValuesExecRptBean) {
                ValuesExecRptBean bean = (ValuesExecRptBean) msgWrap.getMsg().getBody();
                int idx = 1;
                pst.setString(idx++, bean.getPbu());
                pst.setString(idx++, bean.getSetId());
                pst.setLong(idx++, bean.getReportIndex());
                pst.setString(idx++, bean.getReqId());
                pst.setString(idx++, msgWrap.getBizPbu());
                pst.setString(idx++, msgWrap.getReff());
                pst.setObject(idx++, null);
                pst.setString(idx++, msgWrap.getStepText());
                pst.setString(idx++, msgWrap.getLogtime());
            } else if (msgWrap.getMsg().getBody() instanceof ValuesOrderRejectBean) {
                ValuesOrderRejectBean bean = (ValuesOrderRejectBean) msgWrap.getMsg().getBody();
                int idx = 1;
                pst.setString(idx++, msgWrap.getPbu());
                pst.setString(idx++, null);
                pst.setObject(idx++, null);
                pst.setString(idx++, bean.getReqId());
                pst.setString(idx++, bean.getBizPbu());
                pst.setString(idx++, bean.getReff());
                pst.setObject(idx++, bean.getRemark());
                pst.setString(idx++, null);
                pst.setString(idx++, msgWrap.getLogtime());
            }
            // Runs once after exactly one branch has bound the values; the guard at the top makes
            // sure a branch matches.
            pst.executeUpdate();
        } finally {
            pst.close();
        }

    }

    /**
     * A failure while closing is logged as a warning and swallowed, so close never throws a
     * checked exception.
     */
    public void close() {
        try {
            conn.close();
        } catch (SQLException e) {
            LOGGER.warn("Sqlite close exception:", e);
        }
    }


}
