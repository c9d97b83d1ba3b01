/*
 * Tests the JDBC path, where platform JavaSE makes ConnectionFactory open connections through
 * DriverManager from the driver, URL and credentials in properties. Connections are kept one per
 * thread. A JDBC-backed XUserTransaction commits or rolls back the current thread's connection and
 * then closes it, after which the factory hands out a fresh one. The tests also pin down that
 * unknown settings give null, and that whichever of setConnectionFactory or setTransactionName ran
 * last chooses the kind of transaction.
 */
package com.blogspot.welletra.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;

public class JavaSETest {

    private static Properties settings(String platform, String url) {
        Properties props = new Properties();
        props.setProperty("msdac.connection.platform", platform);
        props.setProperty("msdac.connection.driverClass", "org.h2.Driver");
        props.setProperty("msdac.connection.jdbcURL", url);
        props.setProperty("msdac.connection.username", "sa");
        props.setProperty("msdac.connection.password", "");
        return props;
    }

    /**
     * Callers pass the separate connection, so the count shows only rows that were committed.
     */
    private static int countItems(Connection conn) throws Exception {
        ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM item");
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void oneConnectionPerThread() throws Exception {
        final ConnectionFactory factory = new ConnectionFactory(settings("JavaSE", "jdbc:h2:mem:perThread"));
        Connection conn = factory.getConnection();
        assertFalse(conn.isClosed());
        assertSame(conn, factory.getConnection());

        final Connection[] other = new Connection[1];
        // The one-element array carries the other thread's connection out of the lambda; after
        // join it must be a different connection.
        Thread thread = new Thread(() -> other[0] = factory.getConnection());
        thread.start();
        thread.join();
        assertNotNull(other[0]);
        assertNotSame(conn, other[0]);

        // The first connection keeps this in-memory database open, so the wrong password meets an
        // existing user. The refusal is expected from getConnection as a RuntimeException, not
        // from the constructor.
        Properties wrongPassword = settings("JavaSE", "jdbc:h2:mem:perThread");
        wrongPassword.setProperty("msdac.connection.password", "wrong");
        assertThrows(RuntimeException.class, new ConnectionFactory(wrongPassword)::getConnection);
    }

    @Test
    public void jdbcTransactionRollsBackOrCommitsThenClosesTheConnection() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the transactions close their
        // connections.
        String url = "jdbc:h2:mem:jdbcTx;DB_CLOSE_DELAY=-1";
        ConnectionFactory factory = new ConnectionFactory(settings("JavaSE", url));
        UserTransactionFactory txFactory = new UserTransactionFactory(factory);
        Connection separate = DriverManager.getConnection(url, "sa", "");
        separate.createStatement().execute("CREATE TABLE item (name VARCHAR(20))");

        XUserTransaction tx = txFactory.getUserTransaction();
        // The connection is fetched before begin, yet rollback still closes it, so begin acts on
        // this thread's current connection.
        Connection first = factory.getConnection();
        tx.begin();
        first.createStatement().executeUpdate("INSERT INTO item VALUES ('gone')");
        tx.rollback();
        assertTrue(first.isClosed());
        assertEquals(0, countItems(separate));

        tx = txFactory.getUserTransaction();
        Connection second = factory.getConnection();
        assertNotSame(first, second);
        tx.begin();
        second.createStatement().executeUpdate("INSERT INTO item VALUES ('kept')");
        // The uncommitted row is not yet visible from the separate connection, so auto-commit is
        // off during the transaction.
        assertEquals(0, countItems(separate));
        tx.commit();
        assertTrue(second.isClosed());
        assertEquals(1, countItems(separate));
        // After the commit closed the old connection, the factory replaces it with an open one.
        assertFalse(factory.getConnection().isClosed());

        // Here the caller closes the connection itself before commit; commit must then throw, and
        // the 'lost' row must not persist, leaving the count at 1.
        tx = txFactory.getUserTransaction();
        tx.begin();
        Connection lost = factory.getConnection();
        lost.createStatement().executeUpdate("INSERT INTO item VALUES ('lost')");
        lost.close();
        assertThrows(RuntimeException.class, tx::commit);
        assertEquals(1, countItems(separate));
    }

    @Test
    public void unknownPlatformOrTransactionTypeGivesNull() {
        // A platform other than JavaSE or JavaEE yields a null connection instead of an exception.
        assertNull(new ConnectionFactory(settings("Other", "jdbc:h2:mem:other")).getConnection());

        UserTransactionFactory txFactory = new UserTransactionFactory();
        txFactory.setTransactionType("XA");
        assertNull(txFactory.getUserTransaction());
    }

    @Test
    public void lastSetterDecidesTheTransactionType() {
        ConnectionFactory factory = new ConnectionFactory(settings("JavaSE", "jdbc:h2:mem:setters"));
        UserTransactionFactory txFactory = new UserTransactionFactory();
        txFactory.setConnectionFactory(factory);
        // Naming a transaction switches to the JavaEE kind, and a later setConnectionFactory
        // switches back to JavaSE.
        txFactory.setTransactionName("UserTransaction");
        assertTrue(txFactory.getUserTransaction() instanceof JavaEEUserTransaction);
        txFactory.setConnectionFactory(factory);
        assertTrue(txFactory.getUserTransaction() instanceof JavaSEUserTransaction);
    }
}
