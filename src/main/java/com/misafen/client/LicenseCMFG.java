/*
 * License implementation in which only unit one comes from the database. It runs the query at
 * index 1 of a static table outside any transaction and returns the first column of the first row.
 * It returns -1 when no row is read, when mode is not 0, or when the query fails; a failure is
 * logged with the message at index 0. Unit two is fixed at 0, and both status values are empty
 * strings. The two strings are built in the static initializer by XORing each character with a
 * five-value cycling key.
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
     *  Implementation of License for CMFG
     */
final class LicenseCMFG implements LicenseInterface
{
    private CLogger     log = CLogger.getCLogger (LicenseCMFG.class);
    private static final String strings[];

    static
    {
        String values[] = new String[2];
        values[0] = decode("");
        values[1] = decode("");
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
            switch (i % 5)
            {
                // Positions 0 and 3 modulo 5 both use 124; for example, index 8 uses 124, index 4
                // uses 60 and index 6 uses 93.
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 60;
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
    public LicenseCMFG()
    {
    }   //  LicenseCMFG

    /**
     *  @return count read from the database, -1 on error
     */
    @Override
	public int getUnitOne()
    {
    	// Here j holds the mode and l holds the result, which starts at the -1 failure value.
    	int j = SysEnv.mode;
    	int l = -1;
    	String sql = strings[1];
    	PreparedStatement stmt = null;
    	try
    	{
            stmt = DB.prepareStatement (sql, (Trx)null);
            ResultSet rs = stmt.executeQuery();
            // A row is read only with mode 0; in other modes l stays -1 even when the query
            // succeeds.
            if (j == 0)
            {            
        	if (rs.next())            	
        		l = rs.getInt(1);
            }
            rs.close();
            stmt.close();
            stmt = null;
    	}
    	catch (Exception exp)
    	{
    		// With mode 0 the logger is null-checked before logging; otherwise it is called
    		// directly.
    		if (j == 0)
    		{    		
        			if (log != null)
        				log.log(Level.SEVERE,strings[0], exp);
    		}
    		else	
    			log.log(Level.SEVERE,strings[0], exp);
    	}
    	// Closes the statement only if an exception left it open, since success already set it to
    	// null. Exceptions from this close are swallowed so that l is still returned.
    	try
        {
        	if (j == 0)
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
            stmt =  null;
        }
        return l;
    }   //  getUnitOne

    /**
     *  @return always 0
     */
    @Override
	public int getUnitTwo()
    {
        // Fixed at 0 with no query, which differs from getUnitOne's -1 failure value.
        return 0;
    }   //  getUnitTwo

    /**
     *  @return empty string
     */
    @Override
	public String getStatusOne()
    {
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

}   //  LicenseCMFG
