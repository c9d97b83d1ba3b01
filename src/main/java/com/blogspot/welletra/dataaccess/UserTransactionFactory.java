/*
 * Builds the XUserTransaction that matches txType. "JTA" gives a JavaEEUserTransaction for the
 * JNDI name, and "JDBC" gives a JavaSEUserTransaction bound to the calling thread's connection
 * from the ConnectionFactory. Each setter that supplies a name or a factory also sets the type, so
 * the last one called decides.
 */
package com.blogspot.welletra.dataaccess;

public class UserTransactionFactory {

    private String txType = null;
    private String txName = null;
    private ConnectionFactory connFactory = null;

    public void setTransactionType(String txType) {
        this.txType = txType;
    }

    public void setTransactionName(String txName) {
        txType = "JTA";
        this.txName = txName;
    }

    public void setConnectionFactory(ConnectionFactory connFactory) {
        txType = "JDBC";
        this.connFactory = connFactory;
    }

    public UserTransactionFactory() {

    }

    public UserTransactionFactory(String txName) {
        setTransactionType("JTA");
        setTransactionName(txName);
    }

    public UserTransactionFactory(ConnectionFactory connFactory) {
        setTransactionType("JDBC");
        setConnectionFactory(connFactory);
    }

    /**
     * txType must not be null; a value other than JTA or JDBC prints an error and returns null.
     */
    public XUserTransaction getUserTransaction() {

        XUserTransaction tx = null;

        if (txType.equals("JTA")) {
            System.out.println("Using JTA Transaction, JNDI = " + txName);
            tx = new JavaEEUserTransaction(txName);
        } else if (txType.equals("JDBC")) {
            tx = new JavaSEUserTransaction(connFactory.getThreadLocalConnection());
            // This second call finds the connection still open and reuses it, so it prints the
            // same connection the transaction holds.
            System.out.println("Using JDBC Transaction, Connection = " + connFactory.getThreadLocalConnection().get());
        } else {
            System.out.println("Transaction error!");
        }

        return tx;
    }
}
