package com.cisco.call;

import com.cisco.channel.Channel;
import com.cisco.channel.DynamicChannel;
import com.cisco.contact.Contact;
import com.cisco.lang.TrackableObject;
import com.cisco.services.Services;
import com.cisco.util.Collections;
import com.cisco.util.StringTokenizer;
import com.cisco.util.TrackableArrayList;
import com.cisco.util.TrackableHashMap;
import com.cisco.util.TrackableList;
import com.cisco.util.TrackableMap;
import com.cisco.util.TrackableSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Holds one call's data: fixed fields addressed by id 0 to VAR_LIST_LENGTH - 1, and expanded
 * variables addressed by name, each either a scalar string or an array. Set methods flag call
 * variables and caller entered digits as modified, while update methods leave them unflagged.
 * Every change posts a CallDataEvent once the channel has a contact.
 */
public class CallDataChannel extends Channel implements DynamicChannel
{
    public static final String TYPE = "Call Data Channel";

    public static final int SCRIPTID                = 0;
    public static final int SCRIPTCFG               = 1;
    public static final int ANI                     = 2;
    public static final int CALLER_ENTERED_DIGITS   = 3;
    public static final int CALLVAR1                = 4;
    public static final int CALLVAR2                = 5;
    public static final int CALLVAR3                = 6;
    public static final int CALLVAR4                = 7;
    public static final int CALLVAR5                = 8;
    public static final int CALLVAR6                = 9;
    public static final int CALLVAR7                = 10;
    public static final int CALLVAR8                = 11;
    public static final int CALLVAR9                = 12;
    public static final int CALLVAR10               = 13;
    public static final int ACCOUNT_NUMBER          = 14;
    public static final int WRAPUP_DATA             = 15;
    public static final int VAR_LIST_LENGTH         = 16;

    /**
     * Boxed ids, the form setVariables expects as map keys; entries with any other key type are
     * skipped there.
     */
    public static final Integer SCRIPTID_INTEGER                = SCRIPTID;
    public static final Integer SCRIPTCFG_INTEGER               = SCRIPTCFG;
    public static final Integer ANI_INTEGER                     = ANI;
    public static final Integer CALLER_ENTERED_DIGITS_INTEGER   = CALLER_ENTERED_DIGITS;
    public static final Integer CALLVAR1_INTEGER                = CALLVAR1;
    public static final Integer CALLVAR2_INTEGER                = CALLVAR2;
    public static final Integer CALLVAR3_INTEGER                = CALLVAR3;
    public static final Integer CALLVAR4_INTEGER                = CALLVAR4;
    public static final Integer CALLVAR5_INTEGER                = CALLVAR5;
    public static final Integer CALLVAR6_INTEGER                = CALLVAR6;
    public static final Integer CALLVAR7_INTEGER                = CALLVAR7;
    public static final Integer CALLVAR8_INTEGER                = CALLVAR8;
    public static final Integer CALLVAR9_INTEGER                = CALLVAR9;
    public static final Integer CALLVAR10_INTEGER               = CALLVAR10;
    public static final Integer ACCOUNT_NUMBER_INTEGER          = ACCOUNT_NUMBER;
    public static final Integer WRAPUP_DATA_INTEGER             = WRAPUP_DATA;

    /**
     * Negative, so it can never be taken for a field id, and checkFieldIndex rejects it.
     */
    static final int EXP_CALLVARIABLE                   = -999;

    private static final Services services = Services.getServices();

    private String scriptId = null;
    private String scriptCfg = null;
    private Object aniLock = new Object();
    private String ani = null;
    /**
     * The object is its own lock, so its value and modified flag change and are read together.
     */
    private TrackableObject ced = new TrackableObject();
    /**
     * Eleven slots: slot 0 stays unused and CALLVARn lives at slot n, so a field id maps to id -
     * CALLVAR1 + 1 (CALLVAR1 = 4 gives 1, CALLVAR10 = 13 gives 10).
     */
    private final TrackableList variables = 
        Collections.synchronizedTrackableList(new TrackableArrayList(VAR_LIST_LENGTH - 5));
    /**
     * Maps a name to either a String or a TrackableArrayList; checkExpVariableName keeps a name
     * from switching between the two.
     */
    private final TrackableMap expVariables =
        Collections.synchronizedTrackableMap(new TrackableHashMap(VAR_LIST_LENGTH));
    private String accountNumber = null;
    private String wrapupData = null;
    private final CallDataParameters param;

    /* grows the list to the given size with null elements,
       clearing the modified flags of the added elements
     */
    private static void setSize (TrackableArrayList l, int size) {
	int s = l.size ();
	// A list already at least size long is left as is. Example: size 3 and setSize(l, 6) appends
	// indices 3, 4 and 5. Clearing their flags keeps the padding nulls out of the modified set.
	if (size > s) {
	    while (s != size) {
		l.add(null);
		l.setModified(s++, false);
	    }
	}
    }

    /**
     * Valid ids are 0 to 15. getVariable, by contrast, returns null for an unknown id instead of
     * throwing.
     */
    private void checkFieldIndex(int id)
    {
        if (id < 0 || id >= VAR_LIST_LENGTH)
            throw new IllegalArgumentException("Invalid variable index: " +
                                               id);
    }

    /**
     * Returns the current value. An absent name passes for both kinds. An array where a scalar is
     * asked for, or a scalar where an array is asked for, throws IllegalArgumentException.
     */
    private Object checkExpVariableName(String expVar, boolean scalar)
    {
        Object o = expVariables.get(expVar);
        if (o instanceof TrackableArrayList) {
            if (scalar) {
                throw new IllegalArgumentException
                    ("invalid type \"array\" for expanded call variable #" +
                     expVar);
            }
        } else if (o instanceof String) {
            if (!scalar) {
                throw new IllegalArgumentException
                    ("invalid type \"scalar\" for expanded call variable #"
                     + expVar);
            }
        }
        return o;
    }

    private String checkVariableValue(int id, String value)
    {
        // Call variables take at most 40 characters; null always passes and clears the field.
        if (value != null && value.length() > 40) {
            throw new IllegalArgumentException
                ("invalid value \"" +
		 value + "\" for call variable #" + id);
        }
        return value;
    }

    private String checkExpVariableValue(String expVar, String value)
    {
        // Expanded scalar values take at most 210 characters; null passes.
        if (value != null && value.length() > 210) {
            throw new IllegalArgumentException
                ("invalid value \"" +
		 value + "\" for expanded call variable #" + expVar);
        }
        return value;
    }

    private String checkExpVarArrayValue(String expVar, int index, String value)
    {
        // Array elements share the 210-character limit of scalars.
        if (value != null && value.length() > 210) {
            throw new IllegalArgumentException
                ("invalid value \"" +
		 value + "\" for expanded call variable #" + expVar + "[" + index + "]");
        }
        return value;
    }

    private void setScriptId(String value)
    { this.scriptId = value; }

    private String getScriptId()
    { return scriptId; }

    private void setScriptCfg(String value)
    { this.scriptCfg = value; }

    private String getScriptCfg()
    { return scriptCfg; }

    private void setANI(String value)
    {
        synchronized (aniLock) {
            this.ani = value;
        }
    }

    private void updateANI(String value)
    {
        // A null value leaves the ANI unchanged, unlike setANI.
        if (value != null) {
            synchronized (aniLock) {
                this.ani = value;
            }
        }
    }

    private String getANI()
    { return ani; }

    private void setCED(String value)
    {
        synchronized (ced) {
            ced.setObject(value);
            ced.setModified(true);
        }
    }

    private void updateCED(String value)
    {
        // A null value leaves the digits unchanged; a non-null one is stored unflagged.
        if (value != null) {
            synchronized (ced) {
                ced.setObject(value);
                ced.setModified(false);
            }
        }
    }

    private String getCED()
    { return (String)ced.getObject(); }

    private String getModifiedCED()
    {
        synchronized (ced) {
            return ced.isModified() ? (String)ced.getObject() : null;
        }
    }

    private void clearCEDModFlag()
    { 
        synchronized (ced) {
            ced.setModified(false);
        }
    }

    private void setCallVariable(int id, String value)
    { variables.set(id, value); }

    private void updateCallVariable(int id, String value)
    { 
        // Null leaves the variable unchanged. The flag is cleared after the write so an updated
        // value is not reported by getModifiedCallVariable.
        if (value != null) {
            variables.set(id, value);
            variables.setModified(id, false);
        }
    }

    private String getCallVariable(int id)
    { return (String)variables.get(id); }

    private String getModifiedCallVariable(int id)
    { 
        // The flag and the value are read under one lock as a pair; returns null when the slot is
        // unmodified.
        synchronized (variables) {
            return variables.isModified(id) ? 
                (String)variables.get(id) : null;
        }
    }

    private void setAccountNumber(String value)
    { this.accountNumber = value; }

    private String getAccountNumber()
    { return accountNumber; }

    private void setWrapupData(String value)
    { this.wrapupData = value; }

    private String getWrapupData()
    { return wrapupData; }

    /**
     * With clone false the iterator runs over the live map. With clone true the flagged entries
     * are copied first, scalars by reference and arrays as cloned lists, so the result stays
     * usable after getAllModifiedVariablesAndReset clears the live flags. Entries whose value is
     * null are left out of the copy.
     */
    private Iterator getModifiedExpVariables(boolean clone)
    {
        Iterator iterator;
        synchronized (expVariables) {
            iterator = ((TrackableSet)expVariables.entrySet()).iterator(true);
            if (clone) {
                TrackableMap cMap = new TrackableHashMap(VAR_LIST_LENGTH);
                while (iterator.hasNext()) {
                    TrackableMap.TrackableEntry e = (TrackableMap.TrackableEntry)iterator.next();
                    if (e.getValue () instanceof String) {
                        cMap.put(e.getKey(), e.getValue());
                    } else if (e.getValue () instanceof TrackableArrayList) {
                        TrackableArrayList l = (TrackableArrayList)e.getValue();
                        TrackableArrayList cList = (TrackableArrayList)l.clone();
                        for (int ii=0; ii < l.size(); ii++) {
                            cList.set (ii, l.get(ii));
                        }
                        cMap.put (e.getKey(), cList);

                    }
                }
                iterator = ((TrackableSet) cMap.entrySet()).iterator(true);
            }
        }
        return iterator;
    }

    /**
     * Assigns null only because param is final; being private, it keeps any channel from existing
     * without parameters.
     */
    private CallDataChannel()
    { param = null; }   // disable default constructor

    /**
     * <code>CallDataChannel</code> constructor.
     * @param param creator's parameters
     */
    public CallDataChannel(CallDataParameters param)
    {
        // getSeparator dereferences param, so null is refused here.
        if (param == null)
            throw new IllegalArgumentException("param argument is null");
        this.param = param;

        // slot 0 is unused, call variables occupy slots 1 to 10
        for (int ii=0; ii<=10; ii++) {
            variables.add(null);
        }
        // Clears the flags so the eleven initial nulls are not reported as modified.
        variables.setModified(false);
        setState(Channel.IDLE);
    }

    /**
     * Sets a call data field.
     *
     * @param id field to be set.
     * @param value new value of the field.
     */
    public void setVariable(int id, String value) {
        setVariable(id, value, -1, new CallDataInfo(null, null, true));
    }

    /**
     * Sets a call data field.
     *
     * @param id field to be set.
     * @param value new value of the field.
     * @param info client information unchanged by this service.
     */
    public void setVariable(int id, String value, Object info) {
        setVariable(id, value, -1, info);
    }

    /**
     * Sets a call data field.
     *
     * @param id field to be set.
     * @param value value of the field.  If tokenIndex is not -1, then the value
     * is the field's new token.
     * @param tokenIndex token index to be set.  Specify -1 to
     * set the entire field.
     */
    public void setVariable(int id, String value, int tokenIndex) {
        setVariable(id, value, tokenIndex, new CallDataInfo(null, null, true));
    }

    /**
     * Sets a call data field.
     *
     * @param id field to be set.
     * @param value value of the field.  If tokenIndex is not -1, then the value
     * is the field's new token.
     * @param tokenIndex token index to be set.  Specify -1 to
     * set the entire field.
     * @param info client information unchanged by this service.
     */
    public void setVariable(int id, String value, int tokenIndex, Object info) {
        // With tokenIndex other than -1, the given value is first spliced into the current field
        // by getParameter. The spliced result is what gets stored, length-checked and sent in the
        // event, so a null value with a token index clears the whole field.
        checkFieldIndex(id);

        if (tokenIndex != -1)
            value = getParameter(getVariable(id), value, tokenIndex);

        switch (id) {
            case SCRIPTID:
                setScriptId(value);
                break;

            case SCRIPTCFG:
                setScriptCfg(value);
                break;

            case ANI:
                setANI(value);
                break;

            case CALLER_ENTERED_DIGITS:
                setCED(value);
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
                // The 40-character check runs on the full value, after any token splice.
                setCallVariable(id - CallDataChannel.CALLVAR1 + 1, checkVariableValue(id, value));
                break;

            case ACCOUNT_NUMBER:
                setAccountNumber(value);
                break;

            case WRAPUP_DATA:
                setWrapupData(value);
                break;
        }

        // attempt to generate CallDataEvent
        Contact contact = getContact();
        // Without a contact the value is still stored, but no event is posted.
        if (contact != null) {
            final CallDataEvent event =
                new CallDataEvent(new CallData(id, value),
                                  CallDataEvent.CALLDATA_CHANGED,
                                  contact.getImplId(), info);
            services.getEventQueue().postEvent(event);
        }
    }

    /**
     * Updates a call data field.  If value is null, the ANI, caller entered
     * digits and call variables are left unchanged.
     *
     * @param id field to be updated.
     * @param value new value of the field.
     */
    public void updateVariable(int id, String value) {
        // Only ANI, caller entered digits and call variables ignore a null value here; script id,
        // script config, account number and wrapup data are set to null. Call variables stored
        // here have their flag cleared.
        checkFieldIndex(id);

        switch (id) {
            case SCRIPTID:
                setScriptId(value);
                break;

            case SCRIPTCFG:
                setScriptCfg(value);
                break;

            case ANI:
                updateANI(value);
                break;

            case CALLER_ENTERED_DIGITS:
                updateCED(value);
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
                updateCallVariable(id - CallDataChannel.CALLVAR1 + 1, value);
                break;

            case ACCOUNT_NUMBER:
                setAccountNumber(value);
                break;

            case WRAPUP_DATA:
                setWrapupData(value);
                break;
        }

        // attempt to generate CallDataEvent
        Contact contact = getContact();
        if (contact != null) {
            final CallDataEvent event =
                new CallDataEvent(new CallData(id, value),
                                  CallDataEvent.CALLDATA_CHANGED,
                                  contact.getImplId());
            services.getEventQueue().postEvent(event);
        }
    }

    /**
     * Gets the value of a call data field.
     *
     * @param id field to be returned.
     * @return field's value or null if the field is not set
     */
    public String getVariable(int id) {
        switch (id) {
            case SCRIPTID:
                return getScriptId();
            case SCRIPTCFG:
                return getScriptCfg();
            case ANI:
                return getANI();
            case CALLER_ENTERED_DIGITS:
                return getCED();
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
                return getCallVariable(id - CallDataChannel.CALLVAR1 + 1);
            case ACCOUNT_NUMBER:
                return getAccountNumber();
            case WRAPUP_DATA:
                return getWrapupData();
        }

        return null;
    }

    /**
     * Sets multiple call data fields.
     *
     * @param values a map object containing field names (index) and new values
     */
    public void setVariables(Map values) {
        setVariables(values, new CallDataInfo(null, null, true));
    }

    /**
     * Sets multiple call data fields.
     *
     * @param values a Map object containing field names (index) and new values.
     * @param info client information unchanged by this service.
     */
    public void setVariables(Map values, Object info) {
        // Entries with non-Integer keys, non-String or null values, or ids outside the fields are
        // skipped silently. A call variable over 40 characters throws midway, leaving earlier
        // entries applied and posting no event.
        for (Iterator i = values.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry obj = (Map.Entry)i.next();
            if (!(obj.getKey() instanceof Integer))
                continue;

            int id = ((Integer)obj.getKey()).intValue();
            if (!(obj.getValue() instanceof String))
                continue;
            String newValue = (String)obj.getValue();
            switch (id) {
                case SCRIPTID:
                    setScriptId(newValue);
                    break;

                case SCRIPTCFG:
                    setScriptCfg(newValue);
                    break;

                case ANI:
                    setANI(newValue);
                    break;

                case CALLER_ENTERED_DIGITS:
                    setCED(newValue);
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
                    setCallVariable(id - CallDataChannel.CALLVAR1 + 1, checkVariableValue(id, newValue));
                    break;

                case ACCOUNT_NUMBER:
                    setAccountNumber(newValue);
                    break;

                case WRAPUP_DATA:
                    setWrapupData(newValue);
            }
        }

        // attempt to generate CallDataEvent
        Contact contact = getContact();
        // One event carries the whole map as given, skipped entries included.
        if (contact != null) {
            final CallDataEvent event =
                new CallDataEvent(new CallData(values),
                                  CallDataEvent.ALLCALLDATA_CHANGED,
                                  contact.getImplId(), info);
            services.getEventQueue().postEvent(event);
        }
    }

    /**
     * All the call data fields.
     *
     * @return an array of String containing all the call data fields
     */
    public String[] getVariables() {
        // Indexed by field id, so values[CALLVAR1] holds the first call variable.
        String[] values = new String[CallDataChannel.VAR_LIST_LENGTH];
        for (int ii=0; ii<values.length; ii++) {
            switch (ii) {
                case SCRIPTID:
                    values[ii] = getScriptId();
                    break;

                case SCRIPTCFG:
                    values[ii] = getScriptCfg();
                    break;

                case ANI:
                    values[ii] = getANI();
                    break;

                case CALLER_ENTERED_DIGITS:
                    values[ii] = getCED();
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
                    values[ii] = getCallVariable(ii - CallDataChannel.CALLVAR1 + 1);
                    break;

                case ACCOUNT_NUMBER:
                    values[ii] = getAccountNumber();
                    break;

                case WRAPUP_DATA:
                    values[ii] = getWrapupData();
            }
        }
        return values;
    }

    /**
     * Call variables CALLVAR1 ~ 10.
     *
     * @return an unmodifiable List of call variables
     */
    public List getAllCallVariables() {
        // The list includes the unused slot 0, so it has 11 entries and CALLVARn is at index n.
        return Collections.unmodifiableList(variables);
    }

    /**
     * Fills a 10-element array from the list iterator: list index n goes to vars[n - 1], so
     * CALLVAR1 lands in vars[0]. Returns null when the iterator yields nothing.
     */
    public String[] getModifiedCallVariables() {
        String[] vars = null;
        
        synchronized (variables) {
            ListIterator i = variables.listIterator(true);
            if (i.hasNext()) {
                vars = new String[CallDataChannel.CALLVAR10 - 
                                 CallDataChannel.CALLVAR1 + 1];
                while (i.hasNext())
                    vars[i.nextIndex() - 1] = (String) i.next();
            }

            return vars;
        }
    }

    /**
     * Set an expended call data field.
     *
     * @param expCallVariableName expCallVariable Name
     * @param value new value of the field
     */
    public void setExpVariable(String expCallVariableName,
                               String value) {
        setExpVariable(expCallVariableName, value, -1);
    }

    /**
     * Set an expended call data field.
     *
     * @param expCallVariableName expCallVariable Name
     * @param value value of the field.  If tokenIndex is not -1, then the value
     * is the field's new token.
     * @param tokenIndex token index to be set.  Specify -1 to
     * set the entire field.
     */
    public void setExpVariable(String expCallVariableName,
			       String value, int tokenIndex) {
        // The 210 limit applies to value as passed, before any token splice.
        checkExpVariableValue(expCallVariableName, value);

        if (tokenIndex != -1) {
            value = getParameter(getExpVariable(expCallVariableName), value, tokenIndex);
        }
        synchronized (expVariables) {
            // Throws if the name already holds an array.
            checkExpVariableName(expCallVariableName, true);
            expVariables.put(expCallVariableName, value);
        }

        Contact contact = getContact();
        if (contact != null) {
            final CallDataEvent event =
                new CallDataEvent(new EccCallData
                    (expCallVariableName, value),
                    CallDataEvent.CALLDATA_ECC_CHANGED,
                    contact.getImplId());
            services.getEventQueue().postEvent(event);
        }
    }

    /**
     * Update an expended call data field.
     *
     * @param expCallVariableName expCallVariable Name
     * @param value new value of the field
     */
    public void updateExpVariable(String expCallVariableName,
				  String value) {
        synchronized (expVariables) {
            checkExpVariableName(expCallVariableName, true);
            expVariables.put(expCallVariableName, value);
            // Clearing the flag after the put keeps this update out of getModifiedExpVariables.
            expVariables.setModified(expCallVariableName, false);
        }

        Contact contact = getContact();
        if (contact != null) {
            final CallDataEvent event =
                new CallDataEvent(new EccCallData
                    (expCallVariableName, value),
                    CallDataEvent.CALLDATA_ECC_CHANGED, contact.getImplId());
            services.getEventQueue().postEvent(event);
        }
    }

    /**
     * Returns the value of an expanded call data field.
     *
     * @param expCallVariableName expCallVariable Name
     * @return field's value or null if the field is not set
     */
    public String getExpVariable(String expCallVariableName) {
        synchronized (expVariables) {
            Object o = checkExpVariableName(expCallVariableName, true);
            return (o instanceof String) ? (String)o : null;
        }
    }

    /**
     * Sets an element of an expanded call data field array.
     *
     * @param expCallVariableName expCallVariable Name (array)
     * @param index index of the field
     * @param value new field's value, null unsets the field
     */
    public void setExpVariable(String expCallVariableName,
			       int index, String value) {
	setExpVariable(expCallVariableName, index, value, -1);
    }

    public void setExpVariable(String expCallVariableName,
			       int index, String value, int tokenIndex) {
	checkExpVarArrayValue(expCallVariableName, index, value);
        if (tokenIndex != -1) {
	    value = getParameter(getExpVariable(expCallVariableName, index), value, tokenIndex);
	}

        synchronized (expVariables) {
            Object o = checkExpVariableName(expCallVariableName, false);
            TrackableArrayList l;
            if (o instanceof TrackableArrayList) {
                l = (TrackableArrayList)o;
	    } else {
		// A new list gets a capacity of at least 10; setSize below fills it up to index.
		l = new TrackableArrayList (index < 10 ? 10 : index);
		expVariables.put(expCallVariableName, l);
	    }
	    // Pads with unflagged nulls up to index, e.g. index 4 on an empty list gives slots 0 to 4.
	    setSize (l, index+1);
            l.set(index, value);
            if (l.isModified()) { // true if l.set had caused a modification
                // The map entry is flagged too, so getModifiedExpVariables picks up this name;
                // getAllModifiedVariablesAndReset clears both levels.
                expVariables.setModified(expCallVariableName, true);
            }
        }

        Contact contact = getContact();
        if (contact != null) {
            final CallDataEvent event =
                new CallDataEvent(new ArrayEccCallData
                                      (expCallVariableName, index, value),
                                  CallDataEvent.CALLDATA_ECC_CHANGED, contact.getImplId());
            services.getEventQueue().postEvent(event);
        }
    }

    /**
     * Updates an element of an expanded call data field array.
     *
     * @param expCallVariableName expCallVariable Name (array)
     * @param index index of the field
     * @param value new field's value
     */
    public void updateExpVariable(String expCallVariableName,
				  int index, String value) {
        synchronized (expVariables) {
            Object o = checkExpVariableName(expCallVariableName, false);
            TrackableArrayList l;
            if (o instanceof TrackableArrayList) {
                l = (TrackableArrayList)o;
	    } else {
		l = new TrackableArrayList (index < 10 ? 10 : index);
		expVariables.put(expCallVariableName, l);
		// A list created by an update starts unflagged at the map level as well.
		expVariables.setModified(expCallVariableName, false);
	    }
	    setSize (l, index+1);
            l.set(index, value);
            // Only this element's flag is cleared; other pending element changes keep theirs.
            l.setModified(index, false);
        }

        Contact contact = getContact();
        if (contact != null) {
            final CallDataEvent event =
                new CallDataEvent(new ArrayEccCallData
                                      (expCallVariableName, index, value),
                                  CallDataEvent.CALLDATA_ECC_CHANGED, contact.getImplId());
            services.getEventQueue().postEvent(event);
        }
    }

    /**
     * Returns an element of an expanded call data field array.
     *
     * @param expCallVariableName expCallVariable Name (array)
     * @param index index of the field
     * @return field's value, null if the value is unset
     */
    public String getExpVariable(String expCallVariableName,
                                 int index) {
        synchronized (expVariables) {
            Object o = checkExpVariableName(expCallVariableName, false);
            if (o instanceof TrackableArrayList) {
                TrackableArrayList l = (TrackableArrayList)o;
                // An index past the end returns null rather than throwing.
                return (index < l.size()) ? (String)l.get(index) : null;
            }

            return null;
        }
    }

    /**
     * Sets an expanded call data field array.
     *
     * @param expCallVariableName expCallVariable Name (array)
     * @param values list of values for the field array
     */
    public void setExpVariableList(String expCallVariableName,
                                   List values) {
        // A null or empty list changes nothing. Filling from the last index lets the first call
        // size the list once. Elements past values.size() in an existing list are kept. Each
        // element posts its own event, and holding the lock makes the whole list land before any
        // other holder of expVariables sees it.
        if (values != null && !values.isEmpty()) {
            synchronized (expVariables) {
                for (int ii=values.size() - 1; ii >= 0; ii--) {
                    setExpVariable(expCallVariableName,  ii, (String)values.get(ii));
                }
            }
        }
    }

    /**
     * Returns an expanded call data field array.
     *
     * @param expCallVariableName expCallVariable Name (array)
     * @return an unmodifiable List for the field array
     */
    public List getExpVariableList(String expCallVariableName) {
        synchronized (expVariables) {
            Object o = checkExpVariableName(expCallVariableName, false);
            if (o instanceof TrackableArrayList) {
                // An absent name gives null, while a name holding a scalar throws.
                return Collections.unmodifiableList((TrackableList)o);
            }
            return null;
        }
    }

    public Map getAllExpVariables()
    {
        // Shallow copy; array values are wrapped read-only, and scalars are passed as they are.
        HashMap map;
        synchronized (expVariables) {
            map = new HashMap(expVariables);
        }
        Iterator i = map.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry)i.next();

            if (e.getValue() instanceof TrackableArrayList) {
                e.setValue(Collections.unmodifiableList ((TrackableArrayList)e.getValue()));
            }
        }
        return Collections.unmodifiableMap(map);
    }

    public Iterator getModifiedExpVariables() {
        return getModifiedExpVariables(false); 
    }

    /**
     * Only caller entered digits and call variables are tracked; every other id returns its
     * current value whether changed or not.
     */
    public String getModifiedVariable(int id) {
        switch (id) {
            case CALLER_ENTERED_DIGITS:
                return getModifiedCED();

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
                return getModifiedCallVariable(id - CallDataChannel.CALLVAR1 + 1);
        }

        return getVariable(id);
    }

    /**
     * Returns the modified call variables and a copy of the modified
     * expanded call variables, then clears their modification flags.
     *
     * @return an array of objects.
     */
    public Object[] getAllModifiedVariablesAndReset() {
        Object[] result;
        // Locks are taken variables first, then expVariables, and any other code holding both must
        // use the same order. Holding both keeps a set from landing between the snapshot and the
        // flag reset, where its change would be lost.
        synchronized (variables) {
            synchronized (expVariables) {
                result = new Object[2];
                result[0] = getModifiedCallVariables();
                // clone must be true, because a live iterator would see the flags cleared just
                // below.
                result[1] = getModifiedExpVariables(true);

                variables.setModified(false);
                // Array element flags are cleared list by list, then the map's own flags.
                for (Iterator iterator = ((TrackableSet)expVariables.entrySet()).iterator(true);
                     iterator.hasNext();
                     ) {
                    TrackableMap.TrackableEntry e = (TrackableMap.TrackableEntry)iterator.next();
                    if (e.getValue () instanceof TrackableArrayList) {
                        TrackableArrayList l = (TrackableArrayList)e.getValue();
			l.setModified(false);
		    }
                }
		expVariables.setModified(false);
            }
        }

        return result;
    }

    /**
     * Replaces all expanded variables with the given EccCallData items through the update methods,
     * so none of them ends up flagged. The lock is held throughout so no other holder sees the map
     * half rebuilt. Each item still posts an event.
     */
    public void resetExpVariables(Iterator iterator) {
        synchronized (expVariables) {
            expVariables.clear();
            while (iterator.hasNext()) {
                final EccCallData ecc = (EccCallData)iterator.next();

                // Array items go to the indexed update, all others to the scalar one.
                if (ecc instanceof ArrayEccCallData) {
                    final ArrayEccCallData e = (ArrayEccCallData)ecc;
                    updateExpVariable(e.getName(), e.getArrayIndex(),
                                      e.getEccValue(e.getName(), e.getArrayIndex()));
                } else {
                    updateExpVariable(ecc.getName(), ecc.getEccValue(ecc.getName()));
                }
            }
        }
    }

    /**
     * Only caller entered digits have a flag to clear here; other ids are ignored.
     */
    public void clearModFlag(final int fieldId) {
        switch (fieldId) {
            case CallDataChannel.CALLER_ENTERED_DIGITS:
                clearCEDModFlag();
        }
    }

    /**
     * Returns the separator this channel is using for call data parameters.
     *
     * @see #getParameter
     * @see CallData
     */
    public String getSeparator()
    { return param.getSeparator(); }

    /**
     * Builds a call data field value in which one token is replaced.
     * Tokens are separated by this channel's separator.
     *
     * @param currentValue current call data field value
     * @param newValue new parameter to assign to tokenIndex.
     *                 If newValue is null, null is returned.
     * @param tokenIndex parameter's token index
     * @return the value of newValue or the updated value of currentValue
     * @see #getSeparator
     */
    public String getParameter(String currentValue, String newValue,
                               int tokenIndex) {
	// A null newValue returns null, so setting a token to null clears the whole field. A null
	// currentValue counts as empty.
	if (newValue == null)
	    return null;
	if (currentValue == null)
	    currentValue = "";
        StringBuffer buf;
        String separator = getSeparator();

	StringTokenizer tokenizer =
            new StringTokenizer(currentValue, separator);
        int tokenCount = tokenizer.countTokens();

	// Replacing token 0 of a one-token or empty value returns newValue alone.
	if (tokenCount == 1 && tokenIndex == 0 ||
	    currentValue.length () == 0 && tokenIndex == 0)
	    return newValue;

        // One past the last token appends: with separator ",", "a,b" and index 2 give "a,b,x".
        if (tokenIndex == tokenCount) {
	    buf = new StringBuffer(currentValue);
	    return buf.append(separator).append(newValue).toString ();
        }

        // Further out, tokenIndex - tokenCount + 1 separators are appended: "a,b" with index 4
        // gives "a,b,,,x", which puts x at token 4. An empty value has no last token to
        // separate from, so it takes one fewer: "" with index 2 gives ",,x".
        if (tokenIndex > tokenCount) {
	    buf = new StringBuffer(currentValue);
            for (int ii=Math.max(tokenCount, 1); ii <= tokenIndex; ii++) {
                buf.append(separator);
            }
            return buf.append(newValue).toString ();
        }

        // The tokens before tokenIndex are copied, each followed by the separator.
        StringBuffer myBuf = new StringBuffer();
        for (int ii=0; ii<tokenIndex; ii++) {
            myBuf.append(tokenizer.nextToken()).append(separator);
        }
	// Replacing the last token drops it: "a,b,c" with index 2 gives "a,b,x".
	if (tokenIndex == tokenCount - 1)
	    return myBuf.append(newValue).toString ();

        // Otherwise the old token is skipped, and the remainder of currentValue after it is
        // appended behind newValue.
        tokenizer.nextToken();
        return myBuf.append(newValue).append(tokenizer.nextSubString(currentValue.length(), "")).toString();
    }

    /**
     * Adds a listener for call data events.
     *
     * @see CallDataListener
     * @see CallDataEvent
     */
    public static void addCallDataListener(CallDataListener l)
    {
        // Registration goes through the shared static services queue, so the listener receives
        // CallDataEvents posted by every channel.
        services.getEventQueue().addEventListener(l, CallDataEvent.class);
    }
}
