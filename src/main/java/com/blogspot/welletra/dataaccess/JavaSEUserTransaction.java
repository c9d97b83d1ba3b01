/*
 * Runs a JDBC transaction on the calling thread's connection, taken from the ThreadLocal that
 * ConnectionFactory.getThreadLocalConnection returns. begin turns auto-commit off. commit or
 * rollback ends the work, closes that connection and clears the shared slot, so the factory's next
 * getConnection on this thread opens a fresh connection.
 */
package com.blogspot.welletra.dataaccess;

import java.sql.Connection;

public class JavaSEUserTransaction implements XUserTransaction {

    private ThreadLocal tlConn = null;
    private Connection conn = null;

    public void setThreadLocalConnection(ThreadLocal tlConn) {
        this.tlConn = tlConn;
        // The connection is captured once here; if the slot later changes, begin, commit and
        // rollback still act on this captured connection.
        this.conn = (Connection) tlConn.get();
    }

    public JavaSEUserTransaction() {

    }

    public JavaSEUserTransaction(ThreadLocal tlConn) {
        setThreadLocalConnection(tlConn);
    }

    @Override
    public void begin() {
        System.out.print("Using JDBC Transaction, Transaction begins, ");

        // After the no-argument constructor with no setter call, conn stays null and all three
        // methods only print.
        if (conn != null) {
            System.out.println("Connection = " + conn);
            try {
                conn.setAutoCommit(false);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    @Override
    public void commit() {
        System.out.print("Using JDBC Transaction, Transaction commits, ");

        if (conn != null) {
            System.out.println("Connection = " + conn);
            try {
                conn.commit();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            } finally {
                DatabaseUtils.closeConnection(conn);
                tlConn.set(null);
            }
        }
    }

    @Override
    public void rollback() {
        System.out.print("Using JDBC Transaction, Transaction rollbacks, ");

        if (conn != null) {
            System.out.println("Connection = " + conn);
            try {
                conn.rollback();
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            } finally {
                DatabaseUtils.closeConnection(conn);
                tlConn.set(null);
            }
        }
    }
}
