/*
 * Closes JDBC result sets, statements and connections quietly: a null argument is skipped and any
 * close failure only prints its message, so callers can use these in cleanup code without try
 * blocks of their own.
 */
package com.blogspot.welletra.dataaccess;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class DatabaseUtils {

    public static final void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        } finally {
            rs = null;
        }
    }

    public static final void closeStatement(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        } finally {
            stmt = null;
        }
    }

    public static final void closeConnection(Connection conn) {
        try {
            if (conn != null) {
                // The isClosed check lets a connection that was already closed elsewhere pass
                // without a second close call.
                if (!conn.isClosed()) {
                    conn.close();
                }
            }
        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        } finally {
            conn = null;
        }
    }
}
