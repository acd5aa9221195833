package com.cisco.util.system;

/**
 * Helpers for values that are written to logs and trace text.
 */
public class LoggerUtil
{
    /**
     * Masks a value for logging: every character is replaced by '*', so the raw characters never
     * show.
     * 
     * @param value value to mask
     * @return the masked value, or null if value is null
     */
    public static String mask (String value)
    {
        if (value == null)
        {
            return null;
        }
        char[] masked = new char[value.length ()];
        java.util.Arrays.fill (masked, '*');
        return new String (masked);
    }
}
