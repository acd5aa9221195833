package com.cisco.util;

import java.util.NoSuchElementException;

/**
 * Splits a value into the tokens between occurrences of a separator string. Unlike
 * java.util.StringTokenizer, the separator is a whole string and empty tokens count: with separator
 * ",", "a,b,,,x" has five tokens, "a," has two ("a" and "") and "" has none.
 */
public class StringTokenizer
{
    private final String value;

    private final String separator;

    /** start of the next token; past the end of value when no token is left */
    private int position;

    /** index just after the last returned token */
    private int current = 0;

    /**
     * Constructs a tokenizer.
     * 
     * @param value value to split
     * @param separator string between the tokens
     */
    public StringTokenizer (String value, String separator)
    {
        this.value = value;
        this.separator = separator;
        this.position = (value.length () == 0) ? 1 : 0;
    }

    private int find (int from)
    {
        return (separator.length () == 0) ? -1 : value.indexOf (separator, from);
    }

    /**
     * Counts the tokens not yet returned.
     * 
     * @return number of tokens left
     */
    public int countTokens ()
    {
        if (position > value.length ())
        {
            return 0;
        }
        int count = 1;
        for (int ii = find (position); ii >= 0; ii = find (ii + separator.length ()))
        {
            count++;
        }
        return count;
    }

    /**
     * Returns the next token.
     * 
     * @return the next token
     * @throws NoSuchElementException if no token is left
     */
    public String nextToken ()
    {
        if (position > value.length ())
        {
            throw new NoSuchElementException ();
        }
        int end = find (position);
        if (end < 0)
        {
            end = value.length ();
        }
        String token = value.substring (position, end);
        current = end;
        // after the last token, position moves past the end of value
        position = (end == value.length ()) ? end + 1 : end + separator.length ();
        return token;
    }

    /**
     * Returns the rest of the value from just after the last returned token up to end, its leading
     * separator included.
     * 
     * @param end index just after the last character to return
     * @param defaultValue value returned when nothing is left
     * @return the rest of the value, or defaultValue
     */
    public String nextSubString (int end, String defaultValue)
    {
        if (current >= end)
        {
            return defaultValue;
        }
        return value.substring (current, end);
    }
}
