// Stand-in for the ERP host's API (org.compiere.util.DB): not the host's code, only the member
// the com.misafen.client plug-in calls. The JDBC URL comes from the system property
// compiere.db.url (no default); without it prepareStatement throws an SQLException.
package org.compiere.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Database access of the host. */
public final class DB
{
    /** System property that gives the JDBC URL. */
    public static final String URL_PROPERTY = "compiere.db.url";

    private static Connection connection;

    private DB()
    {
    }

    /**
     *  Prepare a statement on the connection given by {@value #URL_PROPERTY}.
     *  @param sql SQL
     *  @param trx transaction (not used by the stand-in)
     *  @return statement
     *  @throws SQLException if the URL is not set or the database refuses
     */
    public static synchronized PreparedStatement prepareStatement(String sql, Trx trx) throws SQLException
    {
        if (connection == null || connection.isClosed())
        {
            String url = System.getProperty(URL_PROPERTY);
            if (url == null || url.isEmpty())
                throw new SQLException("No database: system property " + URL_PROPERTY + " (JDBC URL) is not set");
            connection = DriverManager.getConnection(url);
        }
        return connection.prepareStatement(sql);
    }
}
