/*
 * Declares the begin, commit and rollback calls that JavaEEUserTransaction makes on the object it
 * looks up.
 */
package javax.transaction;

public interface UserTransaction {
    
    public abstract void begin();
    
    public abstract void commit();
    
    public abstract void rollback();
    
}
