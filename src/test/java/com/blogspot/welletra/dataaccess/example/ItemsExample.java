/*
 * Loads the settings and builds both factories from them. The UserTransactionFactory is handed the
 * ConnectionFactory, so its transactions act on the same per-thread connection the code below
 * fetches. Each unit of work takes a fresh XUserTransaction and fetches its connection after
 * begin. The closing read runs outside any transaction and closes its connection itself.
 */
package com.blogspot.welletra.dataaccess.example;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import com.blogspot.welletra.dataaccess.ConnectionFactory;
import com.blogspot.welletra.dataaccess.DatabaseUtils;
import com.blogspot.welletra.dataaccess.UserTransactionFactory;
import com.blogspot.welletra.dataaccess.XUserTransaction;

/**
 * A caller of the library. Arguments: the path of a properties file with the msdac.connection.*
 * keys, then the items to keep. It commits the items, rolls back a delete of all rows, and prints
 * every item the table holds.
 */
public class ItemsExample {

    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        // args[0] must be present; without it the array access throws before anything is opened.
        try (InputStream in = new FileInputStream(args[0])) {
            props.load(in);
        }
        ConnectionFactory connFactory = new ConnectionFactory(props);
        UserTransactionFactory txFactory = new UserTransactionFactory(connFactory);

        XUserTransaction tx = txFactory.getUserTransaction();
        tx.begin();
        Connection conn = connFactory.getConnection();
        Statement stmt = conn.createStatement();
        stmt.execute("CREATE TABLE IF NOT EXISTS item (name VARCHAR(100))");
        DatabaseUtils.closeStatement(stmt);
        PreparedStatement insert = conn.prepareStatement("INSERT INTO item (name) VALUES (?)");
        // The loop starts at 1 because args[0] is the properties path; for "db.properties a b" it
        // inserts a and b.
        for (int i = 1; i < args.length; i++) {
            insert.setString(1, args[i]);
            insert.executeUpdate();
        }
        DatabaseUtils.closeStatement(insert);
        tx.commit();

        tx = txFactory.getUserTransaction();
        tx.begin();
        // The commit may have closed conn, as on the JDBC path, so the connection is fetched again
        // instead of reused.
        stmt = connFactory.getConnection().createStatement();
        stmt.executeUpdate("DELETE FROM item");
        DatabaseUtils.closeStatement(stmt);
        tx.rollback();

        // The delete was rolled back, so this read still sees every committed item.
        conn = connFactory.getConnection();
        stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT name FROM item");
        while (rs.next()) {
            System.out.println("item: " + rs.getString(1));
        }
        DatabaseUtils.closeResultSet(rs);
        DatabaseUtils.closeStatement(stmt);
        DatabaseUtils.closeConnection(conn);
    }
}
