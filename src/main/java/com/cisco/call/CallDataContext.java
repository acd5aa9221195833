package com.cisco.call;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.services.Services;
import com.cisco.util.Collections;
import com.cisco.util.StringTokenizer;
import com.cisco.util.system.LoggerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This context encapsulates the call data for the given call.
 * <p>
 * Call data constitute of various objects that the call processing engine
 * passes around with the call (but external to the call - i.e. the call
 * participants and their connectivity to the call is <strong>not</strong> part
 * of this). Examples of call data include ANI, CED, call variables, expanded
 * call variables, etc.
 * <p>
 * This class provides access to all the call data for the given call. The
 * values can be queried using {@link #getVariable(int index)} or
 * {@link #getExpVariable(String name)} methods with the appropriate indices or
 * expanded variable names. For example, getting the ANI value (index 2) can be
 * done as:
 * 
 * <pre>
 * CallDataContext ctx = (CallDataContext) ...;
 * 
 * String ani = ctx.getVariable (2);
 * </pre>
 * 
 */
public class CallDataContext implements CallDataConstants
{
    private static final Services services = Services.getServices (); // for event posting

    // Global call data
    private Object writeLock = new Object ();
    private String scriptId = null;
    private String scriptCfg = null;
    private String ani = null;
    private String ced = null;

    private final Log log = Log.getLog ("ENG");
    private final List variables = Collections.synchronizedList (new ArrayList (11));
    private final Map expVariables = Collections.synchronizedMap (new HashMap (16));

    private final List cbs = Collections.synchronizedList (new ArrayList ());

    private String accountNumber = null;

    private List<String> multiWrapupData = null;

    private final CallDataParameters param;

    private Object sourceId;

    /**
     * Tells whether src should overwrite dest: true only when src is non-null and differs from
     * dest. A null src never replaces a value, so merges built on this cannot clear anything. For
     * example, ("a", null) gives true and (null, "a") gives false.
     */
    private static boolean replaceValue (String src, String dest)
    {
        boolean result = false;

        if (dest != null)
        {
            if ((src != null) && (!dest.equals (src)))
            {
                result = true;
            }
        }
        else if (src != null)
        {
            result = true;
        }

        return result;
    }

    /**
     * Merges srcList into destList in place. Overlapping positions take the src value where
     * replaceValue allows, and any extra tail of srcList is appended as is, nulls included. For
     * example, dest [a, null] and src [b, c, d] become [b, c, d], while dest [a, b, c] and src
     * [null, x] become [a, x, c].
     */
    private static void mergeList (List srcList, List destList)
    {
        boolean more = false;
        int end = 0;

        if (destList.size () < srcList.size ())
        {
            more = true;
            end = destList.size ();
        }
        else
        {
            end = srcList.size ();
        }
        for (int ii = 0; ii < end; ii++)
        {
            String dest = (String) destList.get (ii);
            String src = (String) srcList.get (ii);

            if (replaceValue (src, dest))
            {
                destList.set (ii, src);
            }
        }
        if (more)
        {
            int start = end;

            // This is the number of extra source elements to append; start walks forward from the
            // old destList size.
            end = srcList.size () - destList.size ();

            for (int ii = 0; ii < end; ii++)
            {
                destList.add (srcList.get (start++));
            }
        }
    }

    /**
     * Pads the list with nulls up to size; it never shrinks the list.
     */
    private static void setSize (List list, int size)
    {
        int s = list.size ();

        if (size > s)
        {
            for (; s != size; s++)
            {
                list.add (null);
            }
        }
    }

    private static int checkFieldIndex (int index)
    {
        // Accepts 0 to 15, but only 0 to 14 map to a stored field.
        if ((index < 0) || (index >= VAR_LIST_LENGTH))
        {
            throw new IllegalArgumentException ("Invalid variable index: " + index);
        }

        return index;
    }

    /**
     * Merges one array into the entry stored under name, holding the expVariables lock throughout.
     * Each changed element goes through setExpVariable, so every change posts its own event and
     * reaches the callbacks. A scalar stored under the same name is left untouched.
     */
    private void mergeExpVariableArray (String name, List srcList, CallDataInfo info,
        StringBuffer traceStr)
    {
        synchronized (expVariables)
        {
            Object values = expVariables.get (name);

            if (traceStr != null)
            {
                traceStr.append ("   Array name: ").append (name).append ("\n");
            }

            if (values instanceof List)
            {
                List destList = (List) values;
                boolean more = false;
                int end = 0;

                if (destList.size () < srcList.size ())
                {
                    more = true;
                    end = destList.size ();
                }
                else
                {
                    end = srcList.size ();
                }
                for (int ii = 0; ii < end; ii++)
                {
                    String destValue = (String) destList.get (ii);
                    String srcValue = (String) srcList.get (ii);

                    if (replaceValue (srcValue, destValue))
                    {
                        if (traceStr != null)
                        {
                            traceStr.append ("         index = ").append (ii).append (
                                " new value = ").append (srcValue).append (" old value = ").append (
                                destValue).append ("\n");
                        }

                        setExpVariable (name, ii, srcValue, info);
                    }
                }
                if (more)
                {
                    int start = end;

                    // Computed before the loop because each setExpVariable call below extends
                    // destList, which is the same stored list object.
                    end = srcList.size () - destList.size ();

                    for (int ii = 0; ii < end; ii++)
                    {
                        String srcValue = (String) srcList.get (start);

                        if (traceStr != null)
                        {
                            traceStr.append ("         index = ").append (start).append (
                                " new value = ").append (srcValue).append ("\n");
                        }

                        setExpVariable (name, start++, srcValue, info);
                    }
                }
            }
            else if (values == null)
            {
                // With no stored entry, every source element is written, nulls included. The first
                // call creates a list of at least ten slots, so a three-element source ends up
                // stored as ten entries.
                for (int ii = 0; ii < srcList.size (); ii++)
                {
                    if (traceStr != null)
                    {
                        traceStr.append ("         index = ").append (ii).append (" new value = ").append (
                            (String) srcList.get (ii)).append ("\n");
                    }

                    setExpVariable (name, ii, (String) srcList.get (ii), info);
                }
            }
        }
    }

    /**
     * Applies a name-to-value ecc map. A String replaces whatever is stored, including an array. A
     * List is copied in when the name is new, or merged into a stored array. A List aimed at a
     * stored scalar is ignored, and other value types are skipped.
     */
    private void setExpVariables (Map map)
    {
        synchronized (expVariables)
        {
            for (Iterator iterator = map.keySet ().iterator (); iterator.hasNext ();)
            {
                String name = (String) iterator.next (); // variable name
                Object obj = map.get (name);

                if (obj instanceof List)
                {
                    if (!expVariables.containsKey (name))
                    {
                        expVariables.put (name, new ArrayList ((List) obj));
                    }
                    else
                    {
                        Object values = expVariables.get (name);

                        if (values instanceof List)
                        {
                            List srcList = (List) obj;
                            List destList = (List) values;

                            mergeList (srcList, destList);

                            // The merged result is stored as a fresh copy, replacing the previous
                            // list object under the name.
                            expVariables.put (name, new ArrayList (destList));
                        }
                        else
                        {
                            if (log.isEnabled (LogLevels.XDEBUG5))
                            {
                                log.debug (LogLevels.XDEBUG5,
                                    "In CallDataContext:setVariables() : ignoring scalar value.");
                            }
                        }
                    }
                }
                else if (obj instanceof String)
                {
                    expVariables.put (name, obj);
                }
            }
        }
    }

    private String getToken (String tokenParams, int tokenIndex)
    {
        // A null value yields null.
        if (tokenParams == null)
        {
            return null;
        }

        String separator = getSeparator ();
        StringTokenizer tokenizer = new StringTokenizer (tokenParams, separator);

        if (tokenIndex >= tokenizer.countTokens ())
        {
            return null;
        }

        String param = null;

        // For any negative tokenIndex this loop never runs and null is returned.
        for (int ii = 0; ii <= tokenIndex; ii++)
        {
            param = tokenizer.nextToken ();
        }

        return param;
    }

    /**
     * Returns the multiple-line wrapup values.
     * 
     * @return A list of strings containing multiple-line wrapup values.
     */
    public List<String> getMultiWrapUp ()
    {
        // The list is returned by reference, not copied.
        return this.multiWrapupData;
    }

    /**
     * Sets the multiple-line wrapup values.
     * 
     * @param multiwrapupData List of strings containing new multiple-line
     *        wrapup values
     */
    public void setMultiWrapUp (List<String> multiwrapupData)
    {
        // The caller's list is stored by reference, not copied.
        this.multiWrapupData = multiwrapupData;
    }

    /**
     * Unlike the other fields, a null script id is ignored, so setVariable (0, null) keeps the old
     * id while the posted event still reports null.
     */
    private void setScriptId (String scriptId)
    {
        if (scriptId != null)
        {
            synchronized (writeLock)
            {
                this.scriptId = scriptId;
            }
        }
    }

    private String getScriptId ()
    {
        return scriptId;
    }

    private void setScriptCfg (String scriptCfg)
    {
        synchronized (writeLock)
        {
            this.scriptCfg = scriptCfg;
        }
    }

    private String getScriptCfg ()
    {
        return scriptCfg;
    }

    private void setANI (String ani)
    {
        synchronized (writeLock)
        {
            this.ani = ani;
        }
    }

    private String getANI ()
    {
        return ani;
    }

    private void setCED (String ced)
    {
        synchronized (writeLock)
        {
            this.ced = ced;
        }
    }

    private String getCED ()
    {
        return ced;
    }

    private void setCallVariable (int index, String value)
    {
        synchronized (variables)
        {
            variables.set (index, value);
        }
    }

    private String getCallVariable (int index)
    {
        return (String) variables.get (index);
    }

    private void setAccountNumber (String accountNumber)
    {
        synchronized (writeLock)
        {
            this.accountNumber = accountNumber;
        }
    }

    private String getAccountNumber ()
    {
        return this.accountNumber;
    }

    /**
     * Sets the Source Id of the CallDataContext.
     * 
     * @param id
     */
    void setSourceID (Object id)
    {
        this.sourceId = id;

    }

    private CallDataContext ()
    {
        this.param = null;
        sourceId = null;
    }

    /**
     * Constructs a call data context with the given parameters.
     * 
     * @param param parameters used in call data operations
     * @param source for events (the call implementation, ICD, or other object)
     */
    public CallDataContext (CallDataParameters param, Object source)
    {
        if (param == null)
        {
            throw new IllegalArgumentException ("param argument is null");
        }
        if (source == null)
        {
            throw new IllegalArgumentException ("sourceId argument is null");
        }
        this.param = param;
        this.sourceId = source;

        // Eleven null slots (0 to 10) must exist up front because setCallVariable uses List.set,
        // which cannot grow the list. Slots 1 to 10 hold call variables 4 to 13.
        for (int ii = 0; ii <= 10; ii++)
        {
            this.variables.add (null);
        }
    }

    /**
     * Updates the call data value using the given index and value. It is the
     * same as calling <code>setVariable (index, value, -1)</code>
     * 
     * @param index index to the vector that holds call data (CallData)
     * @param value call data value
     */
    public void setVariable (int index, String value)
    {
        setVariable (index, value, -1, new CallDataInfo (null, null, true));
    }

    /**
     * Updates the call data value using the given index, value and source
     * information.
     * 
     * @param index index to the vector that holds call data (CallData)
     * @param value call data value
     * @param info context information
     */
    public void setVariable (int index, String value, Object info)
    {
        setVariable (index, value, -1, info);
    }

    /**
     * Updates the call data value using the given index, value, and token
     * index.
     * 
     * @param index index to the vector that holds the call data (CallData)
     * @param value call data value
     * @param tokenIndex token index into the call data
     */
    public void setVariable (int index, String value, int tokenIndex)
    {
        setVariable (index, value, tokenIndex, new CallDataInfo (null, null, true));

    }

    /**
     * Updates the call data value using the given index, value, token index and
     * source object.
     * 
     * @param index index to the vector that holds the call data (CallData)
     * @param value call data value
     * @param tokenIndex token index into the call data
     * @param info context information
     */
    public void setVariable (int index, String value, int tokenIndex, Object info)
    {
        // Throws for indices outside 0 to 15 before anything changes.
        checkFieldIndex (index);

        if (tokenIndex != -1)
        {
            // The token is applied to the stored value of this field. A null value clears the
            // whole field (see getParameter).
            value = getParameter (getVariable (index), value, tokenIndex);
        }

        switch (index)
        {
            case SCRIPTID:
                setScriptId (value);
                break;
            case SCRIPTCFG:
                setScriptCfg (value);
                break;
            case ANI:
                setANI (value);
                break;
            case CALLER_ENTERED_DIGITS:
                setCED (value);
                break;
            case CALLVAR1:
            case CALLVAR2:
            case CALLVAR3:
            case CALLVAR4:
            case CALLVAR5:
            case CALLVAR6:
            case CALLVAR7:
            case CALLVAR8:
            case CALLVAR9:
            case CALLVAR10:
                // Fields 4 to 13 live in slots 1 to 10 of variables. For example, index 4 goes to
                // slot 1 and index 13 goes to slot 10, and slot 0 is never used. Index 15 passes
                // checkFieldIndex but matches no case, so nothing is stored while the event and
                // callbacks below still fire.
                setCallVariable (index - CALLVAR1 + 1, value);
                break;
            case ACCOUNT_NUMBER:
                setAccountNumber (value);
                break;
            default:
        }

        // The event is posted before the callbacks run, and both carry the value after token
        // resolution.
        CallDataEvent event = new CallDataEvent (new CallData (index, value), CallDataEvent.CALLDATA_CHANGED,
            sourceId, info);
        if (log.isEnabled (LogLevels.XDEBUG5))
        {
            log.debug (LogLevels.XDEBUG5, "CallimplID :" + sourceId
                + " in CallDataContext's setVariable posting event :" + event);
        }
        services.getEventQueue ().postEvent (event);

        Object[] callbacks = null;

        // Callbacks are copied under the lock and called outside it. A callback may therefore add
        // callbacks without changing this pass.
        synchronized (cbs)
        {
            callbacks = cbs.toArray ();
        }

        for (int ii = 0; ii < callbacks.length; ii++)
        {
            CallDataCallback cb = (CallDataCallback) callbacks[ii];

            if (cb != null)
            {
                cb.setCallData (index, value, info);
            }
        }
    }

    /**
     * Retrieves the value of the call data (CallData) positioned at the
     * specified index.
     * 
     * @param index to the array that holds the call data (CallData).
     * @return value of the specified index
     */
    public String getVariable (int index)
    {
    	return getVariable(index,-1);
    }
    /**
     * Retrieves the value of the call data (CallData) positioned at the
     * specified index.
     * 
     * @param index to the array that holds the call data (CallData).
     * @param tokenIndex token index into the call data value
     * @return value of the specified index
     */
    public String getVariable (int index, int tokenIndex)
    {
        String value = null;
        switch (index)
        {
            case SCRIPTID:
                value = getScriptId ();
                break;
            case SCRIPTCFG:
                value = getScriptCfg ();
                break;
            case ANI:
                value = getANI ();
                break;
            case CALLER_ENTERED_DIGITS:
                value = getCED ();
                break;
            case CALLVAR1:
            case CALLVAR2:
            case CALLVAR3:
            case CALLVAR4:
            case CALLVAR5:
            case CALLVAR6:
            case CALLVAR7:
            case CALLVAR8:
            case CALLVAR9:
            case CALLVAR10:
                value = getCallVariable (index - CALLVAR1 + 1);
                break;
            case ACCOUNT_NUMBER:
                value = getAccountNumber ();
                break;
            default:
        }
        if(tokenIndex != -1 && value != null)
	        value = getToken(value, tokenIndex);
        return value;
    }

    /**
     * Sets several call variables and expanded call variables at once from
     * the given vector of {@link CallVar} and {@link EccVar} entries.
     * <p>
     * Token and array indices are resolved against values already collected
     * from earlier entries in the vector, or otherwise against the currently
     * stored values. The collected values are then applied through
     * {@link #setVariables (Map, Object)}.
     */
    public void setVariables (Vector vars)
    {
        if (log.isEnabled (LogLevels.DEBUG))
        {
            log.debug (LogLevels.DEBUG, "In CallDataContext:setVariables() : ");
        }

        Map varMap = new HashMap ();

        Map eccMap = new HashMap ();

        for (Iterator iterator = vars.iterator (); iterator.hasNext ();)
        {
            Object obj = iterator.next ();

            if (obj instanceof CallVar)
            {

                CallVar callVar = (CallVar) obj;

                int index = callVar.getIndex ();

                Integer index_Integer = index;

                String value = callVar.getValue ();

                int tokenIndex = callVar.getTokenIndex ();

                // An invalid index throws here before anything is applied, because the collected
                // values are applied only after the loop.
                checkFieldIndex (index);

                if (tokenIndex != -1)
                {
                    if (varMap.containsKey (index_Integer))
                    {
                        value = getParameter ((String) varMap.get (index_Integer), value, tokenIndex);
                    }
                    else
                    {
                        value = getParameter (getVariable (index), value, tokenIndex);
                    }
                }

                // A later entry for the same index overrides an earlier one, and a token update
                // builds on the value collected so far. A null value is later skipped by
                // setVariables (Map, Object), so it does not clear the field.
                varMap.put (index_Integer, value);
            }
            else if (obj instanceof EccVar)
            {
                EccVar eccVar = (EccVar) obj;
                String eccName = eccVar.getName ();
                String value = eccVar.getValue (); // new value
                int tokenIndex = eccVar.getTokenIndex ();
                int arrayIndex = eccVar.getArrayIndex ();

                if (arrayIndex == -1)
                {
                    if (tokenIndex != -1)
                    {
                        if (eccMap.containsKey (eccName))
                        {
                            value = getParameter ((String) eccMap.get (eccName), value, tokenIndex);
                        }
                        else
                        {
                            value = getParameter (getExpVariable (eccName), value, tokenIndex);
                        }
                    }

                    eccMap.put (eccName, value);
                }
                else
                {
                    ArrayList eccList = null;
                    String oldValue = null; // to keep old value
                    if (eccMap.containsKey (eccName))
                    {

                        Object eccObj = eccMap.get (eccName);
                        if (eccObj instanceof List)
                        {
                            eccList = (ArrayList) eccObj;
                            if (arrayIndex < eccList.size ())
                            {

                                oldValue = (String) eccList.get (arrayIndex);
                            }

                        }
                    }
                    else
                    {
                        eccList = new ArrayList ();

                        // A name first seen here starts from a new list. oldValue is the stored
                        // element, or null when no array is stored or the index lies past its end.
                        oldValue = getExpVariable (eccName, arrayIndex);
                    }

                    if (tokenIndex != -1)
                    {
                        value = getParameter (oldValue, value, tokenIndex);
                    }
                    String oldValueInList = null;
                    // Positions up to arrayIndex are filled with the currently stored elements, so
                    // the collected list mirrors the stored array and the merge leaves those
                    // positions unchanged. For example, stored [a, b, c] with arrayIndex 1
                    // collects [a, b], then slot 1 takes the new value.
                    while (arrayIndex >= eccList.size ())
                    {
                        oldValueInList = getExpVariable (eccName, eccList.size ());
                        eccList.add (oldValueInList);
                        if (log.isEnabled (LogLevels.DEBUG))
                        {
                            log.debug (LogLevels.DEBUG,
                                "In CallDataContext: after  eccList.add(oldValueInList) :  " + oldValueInList);
                            log.debug (LogLevels.DEBUG, "In CallDataContext:   eccList is :  " + eccList);
                        }

                    }

                    // Because this list is applied through a merge, a null value does not clear an
                    // element already stored.
                    eccList.set (arrayIndex, value);

                    eccMap.put (eccName, eccList);
                }

            }

            // The same map object is put again on every pass, so the final entry holds all ecc
            // entries. An empty vector adds no ecc key and still posts a bulk event with an empty
            // map.
            varMap.put (EXP_CALLVARIABLE_INTEGER, eccMap);
        }

        setVariables (varMap, new CallDataInfo (null, null, true));

    }

    /**
     * Replaces the call data using the given map <code>values</code> where
     * the keys are the indices listed below and the elements are the
     * corresponding values. Ecc variables not contained in the given map keep
     * their previous value.
     * 
     * <pre>
     * REF      DESCRIPTION
     * 
     * 0        Script Id
     * 1        Script configuration
     * 2        Automatic Number Identification
     * 3        Called Extension Number
     * 4 - 13   Call variables
     * 14       Account number
     * -999     Extended call variables (ECC)
     * </pre>
     * 
     * Ecc encapsulate ecc variables, and the indices of the ecc map are the
     * names of the ecc variables.
     * <p>
     * The given <code>values</code> map could look like the following
     * example:
     * 
     * <pre>
     * {
     * 	  -999: 
     *             {
     *                 NAME: &quot;String Value&quot;,
     *                 NUMBER: [ &quot;1&quot;, &quot;2&quot;, &quot;3&quot; ]
     *             },
     *       1: &quot;A&quot;
     *       2: &quot;B&quot;
     * }
     * </pre>
     * 
     * This method calls {@link #setVariables (Map, Object)} with the given map
     * and a default call data info.
     */
    public void setVariables (Map values)
    {
        setVariables (values, new CallDataInfo (null, null, true));
    }

    /**
     * Replaces the call data using the given map <code>values</code> as
     * described in {@link #setVariables (Map)}. The given info is passed to
     * the fired event and to the callbacks.
     */
    public void setVariables (Map values, Object info)
    {
        for (Iterator iterator = values.entrySet ().iterator (); iterator.hasNext ();)
        {
            Map.Entry entry = (Map.Entry) iterator.next ();
            // Non-Integer keys are ignored. A Map value is applied only under -999. Null or
            // non-String values for indices are skipped, so a null cannot clear a field here.
            // Indices outside 0 to 14 are ignored without error.
            if (entry.getKey () instanceof Integer)
            {

                int index = ((Integer) entry.getKey ()).intValue (); // index
                Object obj = entry.getValue ();

                if (obj instanceof Map)
                {
                    if (index == EXP_CALLVARIABLE)
                    {
                        setExpVariables ((Map) obj);
                    }

                }
                else if (obj instanceof String)
                {
                    String value = (String) obj;
                    switch (index)
                    {
                        case SCRIPTID:
                            setScriptId (value);
                            break;
                        case SCRIPTCFG:
                            setScriptCfg (value);
                            break;
                        case ANI:
                            setANI (value);
                            break;
                        case CALLER_ENTERED_DIGITS:
                            setCED (value);
                            break;
                        case CALLVAR1:
                        case CALLVAR2:
                        case CALLVAR3:
                        case CALLVAR4:
                        case CALLVAR5:
                        case CALLVAR6:
                        case CALLVAR7:
                        case CALLVAR8:
                        case CALLVAR9:
                        case CALLVAR10:
                            setCallVariable (index - CALLVAR1 + 1, value);
                            break;
                        case ACCOUNT_NUMBER:
                            setAccountNumber (value);
                            break;
                    }

                }

            }
        }

        // The event and the setAllCallData callbacks receive the caller's whole map, including any
        // entries that were skipped above.
        CallDataEvent event = new CallDataEvent (new CallData (values), CallDataEvent.ALLCALLDATA_CHANGED,
            sourceId, info);
        if (log.isEnabled (LogLevels.XDEBUG5))
        {
            log.debug (LogLevels.XDEBUG5, "CallimplID :" + sourceId
                + " in CallDataContext's setVariable posting event :" + event);
        }
        services.getEventQueue ().postEvent (event);
        Object[] callbacks = null;

        synchronized (cbs)
        {
            callbacks = cbs.toArray ();
        }

        for (int ii = 0; ii < callbacks.length; ii++)
        {
            CallDataCallback cb = (CallDataCallback) callbacks[ii];

            if (cb != null)
            {
                cb.setAllCallData (values, info);
            }
        }
    }

    /**
     * Retrieves a snapshot of the call data values.
     * 
     * @return array of call data values, indexed by call data field
     */
    public String[] getVariables ()
    {
        // Both locks the setters use are held, so no field changes while the snapshot is taken.
        // Entry 15 is always null.
        synchronized (writeLock)
        {
            synchronized (variables)
            {
                String values[] = new String[VAR_LIST_LENGTH];
                for (int ii = 0; ii < values.length; ii++)
                {
                    switch (ii)
                    {
                        case SCRIPTID:
                            values[ii] = getScriptId ();
                            break;
                        case SCRIPTCFG:
                            values[ii] = getScriptCfg ();
                            break;
                        case ANI:
                            values[ii] = getANI ();
                            break;
                        case CALLER_ENTERED_DIGITS:
                            values[ii] = getCED ();
                            break;
                        case CALLVAR1:
                        case CALLVAR2:
                        case CALLVAR3:
                        case CALLVAR4:
                        case CALLVAR5:
                        case CALLVAR6:
                        case CALLVAR7:
                        case CALLVAR8:
                        case CALLVAR9:
                        case CALLVAR10:
                            values[ii] = getCallVariable (ii - CALLVAR1 + 1);
                            break;
                        case ACCOUNT_NUMBER:
                            values[ii] = getAccountNumber ();
                            break;
                        default:
                    }
                }
                return values;
            }
        }
    }

    /**
     * Sets the ecc call data using the given name, value and info. It is the
     * same as calling <code>setExpVariable (name, value, -1, info)</code>
     * 
     * @param name name of the ecc variable
     * @param value ecc value for the given name
     */
    public void setExpVariable (String name, String value, Object info)
    {
        setExpVariable (name, value, -1, info);
    }

    /**
     * Sets the ecc call data using the given name and value. It is the same as
     * calling <code>setExpVariable (name, value, -1)</code>
     * 
     * @param name name of the ecc variable
     * @param value ecc value for the given name
     */
    public void setExpVariable (String name, String value)
    {
        setExpVariable (name, value, -1, new CallDataInfo (null, null, true));
    }

    /**
     * Sets the ecc call data using the given name, value, and tokenIndex.
     * 
     * @param name name of the ecc variable
     * @param value ecc value for the given name
     */
    public void setExpVariable (String name, String value, int tokenIndex)
    {
        setExpVariable (name, value, tokenIndex, new CallDataInfo (null, null, true));

    }

    /**
     * Sets the ecc call data using the given name, value, token index and
     * info.
     * 
     * @param name name of the ecc variable
     * @param value ecc value for the given name
     */
    public void setExpVariable (String name, String value, int tokenIndex, Object info)
    {

        if (tokenIndex != -1)
        {
            value = getParameter (getExpVariable (name), value, tokenIndex);
        }

        synchronized (expVariables)
        {
            // This replaces any array stored under name with the scalar. When a token was applied,
            // a stored array was read as null, so the result starts from an empty value.
            expVariables.put (name, value);
        }

        CallDataEvent event = new CallDataEvent (new EccCallData (name, value), CallDataEvent.CALLDATA_ECC_CHANGED,
            sourceId, info);
        services.getEventQueue ().postEvent (event);
        Object[] callbacks = null;

        synchronized (cbs)
        {
            callbacks = cbs.toArray ();
        }

        for (int ii = 0; ii < callbacks.length; ii++)
        {
            CallDataCallback cb = (CallDataCallback) callbacks[ii];

            if (cb != null)
            {
                cb.setExpVariable (name, value, info);
            }
        }
    }

    /**
     * Retrieves the ecc value for the given expanded variable name.
     * <p>
     * For example, assuming the following expanded call variables:
     * 
     * <pre>
     * (-999: {NAME: &quot;Value&quot;,
     *                        NUMBER: [ &quot;0&quot;, &quot;1&quot;, &quot;2&quot;]})
     * </pre>
     * 
     * <p>
     * The value for <code>getExpVariable ("NAME")</code> is "Value".
     */
    public String getExpVariable (String name)
    {
        synchronized (expVariables)
        {
            Object obj = expVariables.get (name);
            // An array and a missing name both return null.
            if (obj instanceof String)
            {
                return (String) obj;
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Retrieves the ecc value for the given expanded variable name and token
     * index.
     * <p>
     * For example, assuming the following expanded call variables:
     * 
     * <pre>
     * (-999: {NAME: &quot;Value&quot;,
     *                        NUMBER: [ &quot;0&quot;, &quot;1&quot;, &quot;2&quot;]})
     * </pre>
     * 
     * <p>
     * The value for <code>getExpCallVariable ("NAME", 0)</code> is "Value".
     */
    public String getExpCallVariable (String name, int tokenIndex)
    {
        String value = getExpVariable (name);
        if (tokenIndex != -1)
        {
            if (value != null)

                value = getToken (value, tokenIndex);

        }
        return value;

    }

    /**
     * Sets the ecc call data using the given name, index, and value. It is the
     * same as calling <code>setExpVariable (name, index, value, -1, info)</code>
     * 
     * @param name name of the ecc variable
     * @param index index into the ecc array value
     * @param value ecc value for the given name and array index
     */
    public void setExpVariable (String name, int index, String value, Object info)
    {
        setExpVariable (name, index, value, -1, info);

    }

    /**
     * Sets the ecc call data using the given name, index, and value. It is the
     * same as calling <code>setExpVariable (name, index, value, -1)</code>
     * 
     * @param name name of the ecc variable
     * @param index index into the ecc array value
     * @param value ecc value for the given name and array index
     */
    public void setExpVariable (String name, int index, String value)
    {
        setExpVariable (name, index, value, -1, new CallDataInfo (null, null, true));

    }

    /**
     * Sets the ecc call data using the given name, index, value, and token
     * index.
     * 
     * @param name name of the ecc variable
     * @param index index into the ecc array value
     * @param value ecc value for the given name and array index
     */
    public void setExpVariable (String name, int index, String value, int tokenIndex)
    {
        setExpVariable (name, index, value, tokenIndex, new CallDataInfo (null, null, true));
    }

    /**
     * Sets the ecc call data using the given name, index, value, token index,
     * and info.
     * 
     * @param name name of the ecc variable
     * @param index index into the ecc array value
     * @param value ecc value for the given name and array index
     */
    public void setExpVariable (String name, int index, String value, int tokenIndex, Object info)
    {
        if (tokenIndex != -1)
        {
            value = getParameter (getExpVariable (name, index), value, tokenIndex);
        }

        synchronized (expVariables)
        {
            Object obj = expVariables.get (name);
            List list;

            if (obj instanceof List)
            {
                list = (List) obj;
            }
            else
            {
                // a non-list entry is replaced by a list of at least 10 null values
                int size = (index < 10) ? 10 : index;
                list = new ArrayList (size);

                for (int ii = 0; ii < size; ii++)
                {
                    list.add (null);
                }

                expVariables.put (name, list);
            }
            // For example, index 3 creates ten slots, and index 15 creates 15 slots that setSize
            // then extends to 16. A scalar stored under the name is discarded. A negative index
            // makes ArrayList.set throw.
            setSize (list, index + 1);

            list.set (index, value);
        }
        CallDataEvent event = new CallDataEvent (new ArrayEccCallData (name, index, value),
            CallDataEvent.CALLDATA_ECC_CHANGED, sourceId, info);
        if (log.isEnabled (LogLevels.XDEBUG5))
        {
            log.debug (LogLevels.XDEBUG5, "CallimplID :" + sourceId
                + " in CallDataContext's setExpVariable posting event :" + event);
        }
        services.getEventQueue ().postEvent (event);
        Object[] callbacks = null;

        synchronized (cbs)
        {
            callbacks = cbs.toArray ();
        }

        for (int ii = 0; ii < callbacks.length; ii++)
        {
            CallDataCallback cb = (CallDataCallback) callbacks[ii];

            if (cb != null)
            {
                cb.setExpVariable (name, index, value, info);
            }
        }
    }

    /**
     * Retrieves the ecc value for the given expanded variable name and array
     * index.
     * <p>
     * For example, assuming the following expanded call variables:
     * 
     * <pre>
     * (-999: {NAME: &quot;Value&quot;,
     *                        NUMBER: [ &quot;0&quot;, &quot;1&quot;, &quot;2&quot;]})
     * </pre>
     * 
     * <p>
     * The value for <code>getExpVariable ("NUMBER", 1)</code> is "1".
     */
    public String getExpVariable (String name, int index)
    {
    	return getExpVariable(name,index,-1);
    }
    
    public String getExpVariable (String name, int index, int tokenIndex)
    {
        synchronized (expVariables)
        {
            String value = null;
            Object obj = expVariables.get (name);
            // Only the upper bound is checked, so a negative index makes get throw. Scalars,
            // missing names and out-of-range indices give null.
            if ((obj instanceof List) && (index < ((List) obj).size ()))
            {
                value = (String) ((List) obj).get (index);
                if (tokenIndex != -1)
                {

                    if (value != null)
                        value = getToken (value, tokenIndex);

                }
            }
            return value;
        }
    }

    /**
     * Removes all ecc call data values.
     */
    public void removeExpVariables ()
    {
        synchronized (expVariables)
        {
            expVariables.clear ();
        }
    }

    /**
     * Removes the given ecc call data value.
     * 
     * @param expName name of the ecc variable
     */
    public void removeExpVariable (String expName)
    {
        synchronized (expVariables)
        {
            expVariables.remove (expName);
        }
    }

    /**
     * Returns the token separator from the parameters passed in the
     * construction of this call data context.
     * 
     * @return token separator
     */
    public String getSeparator ()
    {
        return param.getSeparator ();
    }

    /**
     * Returns a parameter created from the given current and new value
     * 
     * @param currentVal current user data value
     * @param newVal new value to be added to create a parameter
     * @param tokenIndex index into the user data token
     */
    public String getParameter (String currentVal, String newVal, int tokenIndex)
    {
        // A null newVal returns null for the whole value, so setting a single token to null clears
        // every token of that field.
        if (newVal == null)
        {
            return null;
        }
        if (currentVal == null)
        {
            currentVal = "";
        }

        String separator = getSeparator ();
        StringTokenizer tokenizer = new StringTokenizer (currentVal, separator);
        int tokenCount = tokenizer.countTokens ();
        int ii;

        // Setting token 0 of a single-token or empty value yields newVal alone. An empty
        // currentVal with a tokenIndex above 0 goes to the padding branch instead.
        if (((tokenCount == 1) && (tokenIndex == 0)) || ((currentVal.length () == 0) && (tokenIndex == 0)))
        {
            // quick return of set the whole token with newVal
            return newVal;
        }

        // With "," as separator, "a,b" and tokenIndex 2 give "a,b,X".
        if (tokenIndex == tokenCount)
        {
            // append separator and newVal
            StringBuffer buf = new StringBuffer (currentVal);
            return buf.append (separator).append (newVal).toString ();
        }
        else if (tokenIndex > tokenCount)
        {
            // pad with separators up to tokenIndex, then append newVal
            StringBuffer buf = new StringBuffer (currentVal);

            // With no existing token there is no last token to separate from, so one separator
            // fewer is written. For example, "" with tokenIndex 2 gives ",,X", while "a,b" with
            // tokenIndex 4 gives "a,b,,,X".
            if (tokenCount == 0)
            {
                for (ii = tokenCount; ii < tokenIndex; ii++)
                {
                    buf.append (separator);
                }
            }
            else
            {
                for (ii = tokenCount; ii <= tokenIndex; ii++)
                {
                    buf.append (separator);
                }
            }
            return buf.append (newVal).toString ();
        }
        else
        {
            StringBuffer myBuf = new StringBuffer ();

            // Copies the tokens before tokenIndex, each followed by the separator. For "a,b,c" and
            // tokenIndex 1 this builds "a,".
            for (ii = 0; ii < tokenIndex; ii++)
            {
                myBuf.append (tokenizer.nextToken ()).append (separator);
            }
            // The last token is being replaced, so nothing follows newVal: "a,b,c" with tokenIndex
            // 2 gives "a,b,X".
            if (tokenIndex == (tokenCount - 1))
            {
                return myBuf.append (newVal).toString ();
            }
            // skip already existing token
            tokenizer.nextToken ();
            // The old token at tokenIndex is consumed and dropped, and the rest of currentVal
            // after it is appended, so the later tokens are kept.
            return myBuf.append (newVal).append (
                tokenizer.nextSubString (currentVal.length (), "")).toString ();
        }
    }

    /**
     * Retrieves the expanded call variables where each variable's key, the map
     * index, is the name of the variable and the element, is the value. If
     * there are no expanded call variables, an empty map is returned.
     * 
     * @return ecc map where the keys are the names of the expanded variable
     */
    public HashMap getExpVariables ()
    {
        HashMap map;
        synchronized (expVariables)
        {
            map = new HashMap (expVariables.size ());
            for (Iterator iterator = expVariables.keySet ().iterator (); iterator.hasNext ();)
            {
                String name = (String) iterator.next ();
                Object obj = expVariables.get (name);
                // Every list this class stores is an ArrayList, so each array is cloned and
                // changes to the returned map do not reach the stored arrays. String values need
                // no copy because they are immutable.
                if (obj instanceof ArrayList)
                {
                    obj = ((ArrayList) obj).clone ();
                }
                map.put (name, obj);
            }
        }
        return map;
    }

    /**
     * This is static and registers on the event queue that every context posts to, for
     * CallDataEvent only.
     */
    public static void addCallDataListener (CallDataListener l)
    {
        services.getEventQueue ().addEventListener (l, CallDataEvent.class);
    }

    /**
     * Resets every field, the wrapup list and all ecc variables, keeping the eleven variable slots
     * in place.
     */
    public synchronized void initialize ()
    {
        this.scriptId = null;
        this.scriptCfg = null;
        this.ani = null;
        this.ced = null;
        this.accountNumber = null;
        this.multiWrapupData = null;

        // Slots are reset in place rather than cleared, since setCallVariable relies on all eleven
        // slots existing.
        for (int ii = 0; ii < variables.size (); ii++)
        {
            this.variables.set (ii, null);
        }

        expVariables.clear ();
    }

    public void updateVariable (int index, String value)
    {
        // A null value is dropped before the index check, so no event is posted and an invalid
        // index does not throw.
        if (value == null)
        {
            return;
        }
        switch (checkFieldIndex (index))
        {
            case SCRIPTID:
                setScriptId (value);
                break;
            case SCRIPTCFG:
                setScriptCfg (value);
                break;
            case ANI:
                setANI (value);
                break;
            case CALLER_ENTERED_DIGITS:
                setCED (value);
                break;

            case CALLVAR1:
            case CALLVAR2:
            case CALLVAR3:
            case CALLVAR4:
            case CALLVAR5:
            case CALLVAR6:
            case CALLVAR7:
            case CALLVAR8:
            case CALLVAR9:
            case CALLVAR10:
                setCallVariable (index - CALLVAR1 + 1, value);
                break;
            case ACCOUNT_NUMBER:
                setAccountNumber (value);
                break;
        }
        // Posted as CALLDATA_UPDATED with null info, where setVariable posts CALLDATA_CHANGED with the
        // caller's info.
        CallDataEvent event = new CallDataEvent (new CallData (index, value), CallDataEvent.CALLDATA_UPDATED,
            sourceId, null);

        if (log.isEnabled (LogLevels.XDEBUG5))
        {
            log.debug (LogLevels.XDEBUG5, "CallimplID :" + sourceId
                + " in CallDataContext's updateVariable posting event :" + event);
        }

        services.getEventQueue ().postEvent (event);
        Object[] callbacks = null;
        synchronized (cbs)
        {
            callbacks = cbs.toArray ();
        }
        for (int ii = 0; ii < callbacks.length; ii++)
        {
            CallDataCallback cb = (CallDataCallback) callbacks[ii];
            if (cb == null)
            {
                continue;
            }

            cb.updateCallData (index, value, null);
        }
    }

    /**
     * Unlike setExpVariable, this applies no token handling. A null value is stored as is and
     * replaces any array under name. The event is CALLDATA_ECC_UPDATED with null info.
     */
    public void updateExpVariable (String name, String value)
    {
        synchronized (expVariables)
        {
            expVariables.put (name, value);
        }
        CallDataEvent event =
            new CallDataEvent (new EccCallData (name, value), CallDataEvent.CALLDATA_ECC_UPDATED, sourceId, null);
        if (log.isEnabled (LogLevels.XDEBUG5))
        {
            log.debug (LogLevels.XDEBUG5, "CallimplID :" + sourceId
                + " in CallDataContext's updateExpVariable posting event :" + event);
        }
        services.getEventQueue ().postEvent (event);
        Object[] callbacks = null;
        synchronized (cbs)
        {
            callbacks = cbs.toArray ();
        }
        for (int ii = 0; ii < callbacks.length; ii++)
        {
            CallDataCallback cb = (CallDataCallback) callbacks[ii];
            if (cb == null)
            {
                continue;
            }

            cb.updateExpVariable (name, value, null);
        }
    }

    /**
     * Uses the same growth rule as setExpVariable (name, index, ...): at least ten slots, or index
     * slots when index is 10 or more, then extended to index + 1.
     */
    public void updateExpVariable (String name, int index, String value)
    {
        synchronized (expVariables)
        {
            Object obj = expVariables.get (name);
            List list;
            if (obj instanceof List)
            {
                list = (List) obj;
            }
            else
            {
                int size = (index < 10) ? 10 : index;
                list = new ArrayList (size);
                for (int ii = 0; ii < size; ii++)
                {
                    list.add (null);
                }
                expVariables.put (name, list);
            }

            setSize (list, index + 1);
            list.set (index, value);
        }
        CallDataEvent event = new CallDataEvent (new ArrayEccCallData (name, index, value),
            CallDataEvent.CALLDATA_ECC_UPDATED, sourceId, null);
        if (log.isEnabled (LogLevels.XDEBUG5))
        {
            log.debug (LogLevels.XDEBUG5, "CallimplID :" + sourceId
                + " in CallDataContext's updateExpVariable posting event :" + event);
        }
        services.getEventQueue ().postEvent (event);
        Object[] callbacks = null;
        synchronized (cbs)
        {
            callbacks = cbs.toArray ();
        }
        for (int ii = 0; ii < callbacks.length; ii++)
        {
            CallDataCallback cb = (CallDataCallback) callbacks[ii];
            if (cb == null)
            {
                continue;
            }

            cb.updateExpVariable (name, index, value, null);
        }
    }

    /**
     * Through this method, at most one callback per class name is kept. A new callback of the same
     * class replaces the first match, in its position.
     */
    public void addCallback (CallDataCallback callback)
    {
        if (callback == null)
            throw new IllegalArgumentException ("'callback' is null");

        synchronized (cbs)
        {
            boolean added = false;
            for (int ii = 0; ii < cbs.size (); ii++)
            {
                Object cb = cbs.get (ii);
                if (cb.getClass ().getName ().equals (callback.getClass ().getName ()))
                {
                    // replace the callback of the same class
                    cbs.set (ii, callback);
                    added = true;
                    break;
                }
            }
            if (!added)
            {
                cbs.add (callback);
            }
        }
    }

    /**
     * With add true the callback is appended even if one of the same class is present. With add
     * false it replaces a callback of the same class, as addCallback (callback) does.
     */
    public void addCallback (CallDataCallback callback, boolean add)
    {
        if (!add)
        {
            addCallback (callback);
        }
        else
        {
            if (callback == null)
                throw new IllegalArgumentException ("'callback' is null");
            synchronized (cbs)
            {
                cbs.add (callback);
            }
        }
    }

    public void mergeExpVariables (HashMap eccs, CallDataInfo info)
    {
        mergeExpVariables (eccs, info, null);
    }

    /**
     * A scalar source replaces a missing or differing value. It also replaces a stored array,
     * since getExpVariable reads an array as null. A list source is merged element by element.
     * Null sources never clear anything. The expVariables lock is held for the whole merge,
     * including every event and callback it triggers.
     */
    public void mergeExpVariables (HashMap eccs, CallDataInfo info, StringBuffer traceStr)
    {
        synchronized (expVariables)
        {
            if (traceStr != null)
            {
                traceStr.append ("    copy ecc\n");
            }

            for (Iterator iterator = eccs.keySet ().iterator (); iterator.hasNext ();)
            {
                String name = (String) iterator.next ();
                Object obj = eccs.get (name);
                if (obj instanceof String)
                {
                    String srcValue = (String) obj;
                    String destValue = getExpVariable (name);

                    if (replaceValue (srcValue, destValue))
                    {
                        if (traceStr != null)
                        {
                            traceStr.append ("        ").append (name).append (": value changed to ").append (
                                LoggerUtil.mask (srcValue)).append (" from ").append (LoggerUtil.mask (destValue))
                                .append ("\n");
                        }

                        setExpVariable (name, srcValue, info);
                    }
                }
                else if (obj instanceof List)
                {
                    mergeExpVariableArray (name, (List) obj, info, traceStr);
                }
            }
        }
    }

    /**
     * Copies the 16 fields from sourceContext. A field is written only when the new value is
     * non-null and differs from the current one. Without overwrite, only null or empty destination
     * fields are filled, and ecc variables are not copied at all. Each write goes through
     * setVariable, so each posts its own event and runs the callbacks.
     */
    public static void copyCallData (CallDataContext sourceContext, CallDataContext destContext, CallDataInfo cdi,
        boolean overwrite, StringBuffer traceStr)
    {
        // traceStr is used to trace the userdata merge
        String[] vars = sourceContext.getVariables ();

        // The wrapup list is shared by reference, and a null source list clears the destination's
        // list.
        destContext.setMultiWrapUp (sourceContext.getMultiWrapUp ());

        // vars[15] is always null, so index 15 is never copied.
        for (int ii = 0; ii < VAR_LIST_LENGTH; ii++)
        {
            String existingValue = destContext.getVariable (ii); // exist value
            String newValue = vars[ii]; // the new value (from the source context)
            if ((newValue != null) && (!newValue.equals (existingValue)))
            {
                if (overwrite || (existingValue == null) || (existingValue.equalsIgnoreCase ("")))
                {
                    destContext.setVariable (ii, newValue, cdi);
                    
                    if (traceStr != null)
                    {
                        traceStr.append ("    ").append (VARIABLE_NAMES[ii]).append ("(index=").append (ii).append (
                            ") is changed to ").append (LoggerUtil.mask (newValue)).append (" from ").append (
                            LoggerUtil.mask (existingValue)).append ("\n");
                    }
                }
            }
        }

        if (overwrite)
        {
            destContext.mergeExpVariables (sourceContext.getExpVariables (), cdi, traceStr);
        }
    }

    public String toString ()
    {
        return "CallContact[" + paramString () + "]";
    }

    public String paramString ()
    {

        return ("sourceId =" + sourceId + "expVars = " + getExpVariables () + "Vars = " + paramVariables () + "sep = " + getSeparator ());
    }
    public String paramVariables ()
    {
        StringBuffer var = new StringBuffer ("{");
        String[] vars = getVariables ();

        if (null != vars)
        {
            for (int index = 0; index < vars.length; index ++)
            {
                if (index > 0)
                {
                    var.append (",");
                }
                var.append (vars[index]);
            }
        }
        var.append ("}");
        return var.toString ();
    }

}
