/*
 * Tests the JNDI paths: a ConnectionFactory built from a DataSource or from a JNDI name given in
 * properties, refusal of an unbound name, and JTA transactions driven through the bound
 * UserTransaction. The binding step runs once before any test. Every test therefore shares one
 * in-memory database and one transaction manager, and the transaction test reads that manager's
 * status directly to see what each call did.
 */
package com.blogspot.welletra.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.transaction.Status;

import org.apache.geronimo.transaction.manager.GeronimoTransactionManager;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The container's parts are stood in for by simple-jndi (JNDI, set by jndi.properties),
 * Geronimo's transaction manager (the UserTransaction) and H2's JdbcDataSource.
 */
public class JavaEETest {

    /**
     * Shared by every test and bound under jdbc/items, so the direct and the by-name factories
     * reach the same in-memory database.
     */
    private static final JdbcDataSource DATA_SOURCE = new JdbcDataSource();
    private static GeronimoTransactionManager txManager;

    @BeforeClass
    public static void bindContainerParts() throws Exception {
        DATA_SOURCE.setURL("jdbc:h2:mem:javaEE");
        txManager = new GeronimoTransactionManager();
        InitialContext ctx = new InitialContext();
        ctx.bind("jdbc/items", DATA_SOURCE);
        // The manager itself is bound as the UserTransaction, so the status read from txManager
        // reflects calls made through the looked-up object.
        ctx.bind("UserTransaction", txManager);
    }

    /**
     * The factory must return the same connection on repeat calls, and once the caller closes it,
     * the next call must hand out an open one.
     */
    private static void assertSameWorkingConnection(ConnectionFactory factory) throws Exception {
        Connection conn = factory.getConnection();
        ResultSet rs = conn.createStatement().executeQuery("SELECT 42");
        rs.next();
        assertEquals(42, rs.getInt(1));
        assertSame(conn, factory.getConnection());
        conn.close();
        assertFalse(factory.getConnection().isClosed());
    }

    @Test
    public void connectionFromDataSource() throws Exception {
        assertSameWorkingConnection(new ConnectionFactory(DATA_SOURCE));
    }

    @Test
    public void connectionFromJndiNameInProperties() throws Exception {
        Properties props = new Properties();
        props.setProperty("msdac.connection.platform", "JavaEE");
        props.setProperty("msdac.connection.dataSource", "jdbc/items");
        assertSameWorkingConnection(new ConnectionFactory(props));
    }

    @Test
    public void unboundJndiNameIsRefused() {
        // The failure is expected at construction, not on the first getConnection.
        assertThrows(RuntimeException.class, () -> new ConnectionFactory("jdbc/missing"));
    }

    @Test
    public void jtaTransactionDrivesTheBoundUserTransaction() throws Exception {
        UserTransactionFactory txFactory = new UserTransactionFactory("UserTransaction");
        XUserTransaction tx = txFactory.getUserTransaction();
        tx.begin();
        assertEquals(Status.STATUS_ACTIVE, txManager.getStatus());
        tx.commit();
        assertEquals(Status.STATUS_NO_TRANSACTION, txManager.getStatus());

        XUserTransaction second = txFactory.getUserTransaction();
        second.begin();
        assertEquals(Status.STATUS_ACTIVE, txManager.getStatus());
        second.rollback();
        assertEquals(Status.STATUS_NO_TRANSACTION, txManager.getStatus());

        // A transaction object that has already committed is expected to ignore a second begin, so
        // each transaction needs a fresh object from the factory.
        tx.begin();
        assertEquals(Status.STATUS_NO_TRANSACTION, txManager.getStatus());

        XUserTransaction doomed = txFactory.getUserTransaction();
        doomed.begin();
        // Marking the manager rollback-only makes the commit fail, and the test expects that
        // failure as a RuntimeException.
        txManager.setRollbackOnly();
        assertThrows(RuntimeException.class, doomed::commit);
    }
}
