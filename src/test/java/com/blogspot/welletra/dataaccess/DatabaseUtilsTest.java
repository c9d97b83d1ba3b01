/*
 * Checks the DatabaseUtils close helpers: they must close an open result set, statement and
 * connection, must not throw on null, and must not call close on a connection that already reports
 * itself closed.
 */
package com.blogspot.welletra.dataaccess;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class DatabaseUtilsTest {

    @Test
    public void closesWhatIsOpenAndTakesNull() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:utils");
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT 1");
        DatabaseUtils.closeResultSet(rs);
        DatabaseUtils.closeStatement(stmt);
        DatabaseUtils.closeConnection(conn);
        assertTrue(rs.isClosed());
        assertTrue(stmt.isClosed());
        assertTrue(conn.isClosed());

        // Each helper must accept null without throwing.
        DatabaseUtils.closeResultSet(null);
        DatabaseUtils.closeStatement(null);
        DatabaseUtils.closeConnection(null);
    }

    @Test
    public void leavesAClosedConnectionAlone() {
        // The proxy answers every call except close with Boolean.TRUE, so isClosed reports true,
        // and any close call fails the test.
        Connection closed = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Connection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("close")) {
                        throw new AssertionError("close called on a closed connection");
                    }
                    return Boolean.TRUE;
                });
        DatabaseUtils.closeConnection(closed);
    }
}
