package com.cisco.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named log that hands its messages to the java.util.logging logger of the same name.
 */
public class Log
{
    private final Logger logger;

    private Log (Logger logger)
    {
        this.logger = logger;
    }

    /**
     * Returns the log of the given name.
     * 
     * @param name name of the log and of its java.util.logging logger
     * @return the log
     */
    public static Log getLog (String name)
    {
        return new Log (Logger.getLogger (name));
    }

    /**
     * Tells whether messages of the given level are logged.
     * 
     * @param level one of the LogLevels
     * @return true if the logger's level lets such messages through
     */
    public boolean isEnabled (int level)
    {
        return logger.isLoggable (Level.parse (Integer.toString (level)));
    }

    /**
     * Logs a debug message at the given level.
     * 
     * @param level one of the LogLevels
     * @param message text to log
     */
    public void debug (int level, String message)
    {
        logger.log (Level.parse (Integer.toString (level)), message);
    }
}
