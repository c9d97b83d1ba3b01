/*
 * Runs a JTA transaction through a UserTransaction found by JNDI name and held per thread in tlTx.
 * setTransactionName, usually called through the constructor, must run on the same thread that
 * later calls begin, commit and rollback, because only that thread's slot is filled. When the
 * lookup failed or the slot has already been cleared, all three calls print their prefix and do
 * nothing else.
 */
package com.blogspot.welletra.dataaccess;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

public class JavaEEUserTransaction implements XUserTransaction {

    private ThreadLocal tlTx = new ThreadLocal();

    public void setTransactionName(String txName) {
        if (txName != null) {
            try {
                Context ctx = new InitialContext();

                UserTransaction tx = (UserTransaction) ctx.lookup(txName);

                tlTx.set(tx);
            } catch (Exception ex) {
                // A failed lookup leaves the slot empty instead of throwing.
                System.out.println(ex.getMessage());
            }
        }
    }

    public JavaEEUserTransaction() {

    }

    public JavaEEUserTransaction(String txName) {
        setTransactionName(txName);
    }

    @Override
    public void begin() {
        System.out.print("Using JTA Transaction, Transaction begins, ");
        UserTransaction tx = (UserTransaction) tlTx.get();

        if (tx != null) {
            System.out.println("UserTransaction = " + tx);
            try {
                tx.begin();
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }
    }

    @Override
    public void commit() {
        System.out.print("Using JTA Transaction, Transaction commits, ");
        UserTransaction tx = (UserTransaction) tlTx.get();

        if (tx != null) {
            System.out.println("UserTransaction = " + tx);
            try {
                tx.commit();
            } catch (Exception ex) {
                // Commit failures propagate unchecked while rollback failures only print; in both
                // cases the finally block empties the slot, so later calls on this thread do
                // nothing until a name is set again.
                throw new RuntimeException(ex);
            } finally {
                tlTx.set(null);
            }
        }
    }

    @Override
    public void rollback() {
        System.out.print("Using JTA Transaction, Transaction rollbacks, ");
        UserTransaction tx = (UserTransaction) tlTx.get();

        if (tx != null) {
            System.out.println("UserTransaction = " + tx);
            try {
                tx.rollback();
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            } finally {
                tlTx.set(null);
            }
        }
    }
}
