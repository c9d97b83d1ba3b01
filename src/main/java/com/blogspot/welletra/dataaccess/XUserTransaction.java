/*
 * A shared begin, commit and rollback contract, so callers drive JTA and JDBC transactions alike.
 */
package com.blogspot.welletra.dataaccess;

public interface XUserTransaction {

    public abstract void begin();

    public abstract void commit();

    public abstract void rollback();
}
