// Stand-in for the ERP host's API (org.compiere.util.CLogger): not the host's code, only the
// members the com.misafen.client plug-in calls. It hands every record on to java.util.logging.
package org.compiere.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logger of the host, backed by java.util.logging. */
public class CLogger
{
    private final Logger logger;

    private CLogger(Logger logger)
    {
        this.logger = logger;
    }

    /** @return a logger named after the class */
    public static CLogger getCLogger(Class<?> clazz)
    {
        return new CLogger(Logger.getLogger(clazz.getName()));
    }

    /** Log a message with an exception. */
    public void log(Level level, String msg, Throwable thrown)
    {
        logger.log(level, msg, thrown);
    }
}
