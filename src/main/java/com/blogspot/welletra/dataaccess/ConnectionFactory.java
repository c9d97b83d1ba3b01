/*
 * Supplies JDBC connections either from a DataSource, given directly or found by JNDI name
 * (context "JavaEE"), or from DriverManager with a URL and credentials (context "JavaSE"). The
 * constructor or setter used sets the context string, and a Properties object can pick either one
 * by its platform key. getConnection keeps one connection per thread in tlConn.
 * getThreadLocalConnection exposes that same ThreadLocal, so a JDBC transaction can commit on,
 * close and clear the very connection that later calls on the thread would reuse.
 */
package com.blogspot.welletra.dataaccess;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class ConnectionFactory {

    /**
     * Holds "JavaEE" or "JavaSE" once a setter has run; any other value, including null when none
     * ran, makes getConnection store and return null.
     */
    private String context = null;
    private String driverClass = null;
    private String jdbcURL = null;
    private String username = null;
    private String password = null;
    private DataSource dataSource = null;
    /**
     * Holds the calling thread's connection; getConnection reuses it until something sets the slot
     * back to null or the connection is closed.
     */
    private ThreadLocal tlConn = new ThreadLocal();

    /**
     * Calling getConnection first means the returned ThreadLocal already holds this thread's open
     * connection, ready for the caller to read.
     */
    public ThreadLocal getThreadLocalConnection() {
        tlConn.set(getConnection());
        return tlConn;
    }

    public ConnectionFactory() {

    }

    public void setDataSource(String dataSourceName) {
        try {
            Context ctx = new InitialContext();
            dataSource = (DataSource) ctx.lookup(dataSourceName);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        context = "JavaEE";
    }

    public ConnectionFactory(String dataSourceName) {
        setDataSource(dataSourceName);
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        context = "JavaEE";
    }

    public ConnectionFactory(DataSource dataSource) {
        setDataSource(dataSource);
    }

    /**
     * The fields and context are set before the driver is loaded, so a missing driver class only
     * prints its message and leaves the JavaSE settings in place.
     */
    public final void setConnectionString(String driverClass, String jdbcURL, String username, String password) {
        try {
            this.driverClass = driverClass;
            this.jdbcURL = jdbcURL;
            this.username = username;
            this.password = password;
            context = "JavaSE";
            Class.forName(this.driverClass);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    public ConnectionFactory(String driverClass, String jdbcURL, String username, String password) {
        setConnectionString(driverClass, jdbcURL, username, password);
    }

    /**
     * When the platform value is absent or is neither JavaSE nor JavaEE, no setter runs and the
     * context keeps that value, so getConnection yields null.
     */
    public ConnectionFactory(Properties props) {
        context = props.getProperty("msdac.connection.platform");
        if ("JavaSE".equals(context)) {
            setConnectionString(props.getProperty("msdac.connection.driverClass"), props.getProperty("msdac.connection.jdbcURL"), props.getProperty("msdac.connection.username"), props.getProperty("msdac.connection.password"));
        } else if ("JavaEE".equals(context)) {
            setDataSource(props.getProperty("msdac.connection.dataSource"));
        }
    }

    public final Connection getConnection() {

        try {

            // A connection is opened only when this thread has none or has closed its own, so
            // repeated calls on one thread share a single connection and transaction.
            if (tlConn.get() == null || ((Connection) tlConn.get()).isClosed()) {

                if ("JavaEE".equals(context)) {
                    tlConn.set(dataSource.getConnection());
                } else if ("JavaSE".equals(context)) {
                    tlConn.set(DriverManager.getConnection(jdbcURL, username, password));
                } else {
                    tlConn.set(null);
                }

            }

            return (Connection) tlConn.get();

        } catch (Exception ex) {
            // JNDI, DataSource and DriverManager failures, including SQLException, all surface
            // unchecked.
            throw new RuntimeException(ex);
        }
    }
}
