/*
 * License implementation in which both unit values are counts read from the database, and both
 * status values are empty strings. Each count method runs a query from a static four-entry table
 * outside any transaction. It returns the first column of the first row, or -1 when no row is
 * read, when mode is not 0, or when the query fails. The entries pair up: the query at index 2
 * with the log message at index 3 for unit one, and the query at index 0 with the message at index
 * 1 for unit two. The table is built once in the static initializer by XORing each character with
 * a five-value cycling key.
 */
package com.misafen.client;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;

import org.compiere.api.LicenseInterface;
import org.compiere.util.CLogger;
import org.compiere.util.DB;
import org.compiere.util.Trx;

    /**
     *  Implementation of License for CEUL
     */
final class LicenseCEUL implements LicenseInterface
{
    private CLogger     log = CLogger.getCLogger (LicenseCEUL.class);
    private static final String strings[];

    static
    {
        String values[] = new String[4];
        values[0] = decode("");
        values[1] = decode("");
        values[2] = decode("");
        values[3] = decode("");
        strings = values;
    }

    /**
     *  Decode a string by XOR with a five-value key
     */
    private static String decode(String s)
    {
        char chars[] = s.toCharArray();
        int i = 0;
        do
        {
            int key;
            // The position modulo 5 picks the key: positions 0 and 5 use 64, position 2 uses 55
            // and position 4 uses 109.
            switch (i % 5)
            {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }   //  decode

    /**
     *  Default Constructor
     */
    public LicenseCEUL()
    {
    }   //  LicenseCEUL

    /**
     *  @return count read from the database, -1 on error
     */
    @Override
	public int getUnitOne()
    {
    	// Mode is read once, so every branch below sees the same value for the whole call.
    	int m = SysEnv.mode;
        int j = -1;
        String sql =  strings[2];
        PreparedStatement stmt = null;
        try
        {
        		// Passing a null Trx runs the statement outside any transaction.
        		stmt = DB.prepareStatement (sql, (Trx)null);
        		ResultSet rs = stmt.executeQuery();
        		// Only with mode 0 is a row read; in any other mode j stays -1 even when the query
        		// succeeds.
        		if (m == 0)
        		{
        			if (rs.next())
        				j = rs.getInt(1);
        		}
        		rs.close();
        		stmt.close();
        		stmt = null;
        }
        catch (Exception exp)
        {
        	// With mode 0 the logger is null-checked before use; otherwise it is called directly.
        	if (m == 0)
        	{
        		if (log != null)
        			log.log(Level.SEVERE, strings[3], exp);
        	}
        	else		
        		log.log(Level.SEVERE, strings[3], exp);	
        }
        // This second close covers the path where an exception left the statement open. On success
        // stmt is already null, so with mode 0 nothing is closed twice. Any exception thrown here
        // is swallowed, so the method still returns j.
        try
        {        	
        	if (m == 0)
        	{
        		if (stmt != null)
        			stmt.close();
        	}
        	else
        		stmt.close();
        	stmt = null;
        }
        catch (Exception exp)
        {
            stmt = null;
        }
        return j;
    }   //  getUnitOne

    /**
     *  @return count read from the database, -1 on error
     */
    @Override
	public int getUnitTwo()
    {
        // Same flow as getUnitOne, but with the query at index 0 and the log message at index 1.
        int m = SysEnv.mode;
        int i = -1;
        String sql = strings[0];
        PreparedStatement stmt = null;
        try
        {
            stmt = DB.prepareStatement (sql, (Trx)null);
            ResultSet rs = stmt.executeQuery();
            if (m == 0)
            {
            	if (rs.next())
            		i = rs.getInt(1);
            }
            rs.close();
            stmt.close();
            stmt = null;
        }
        catch (Exception exp)
        {
            if (m == 0)
            {                
                if (log != null)
                    log.log(Level.SEVERE, strings[1], exp);
            }
            else
            	log.log(Level.SEVERE, strings[1], exp);
        }
        // Closes a statement left open by a failure; an exception from this close is caught and
        // does not change the returned value.
        try
        {
            if (m == 0)
            {
                if (stmt != null)
                    stmt.close();
            }
            else
                stmt.close();
            stmt = null;
        }
        catch (Exception exp)
        {
            stmt = null;
        }
        return i;
    }   //  getUnitTwo

    /**
     *  @return empty string
     */
    @Override
	public String getStatusOne()
    {
        // A fixed value with no database access.
        return "";
    }   //  getStatusOne

    /**
     *  @return empty string
     */
    @Override
	public String getStatusTwo()
    {
        return "";
    }   //  getStatusTwo

}   //  LicenseCEUL
