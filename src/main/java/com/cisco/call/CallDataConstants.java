/*
 * Defines the integer ids that identify call data fields, their boxed Integer forms, a separate id
 * for expanded call variables, and a table of field names indexed by those ids.
 */
package com.cisco.call;

public interface CallDataConstants {
    public static final int SCRIPTID                = 0;
    public static final int SCRIPTCFG               = 1;
    public static final int ANI                     = 2;
    public static final int CALLER_ENTERED_DIGITS   = 3;
    /**
     * CALLVAR1 to CALLVAR10 are contiguous (4 to 13), so id - CALLVAR1 + 1 gives the variable's
     * ordinal; for example, CALLVAR7 = 10 gives 7.
     */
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
    /**
     * Field ids run from 0 up to VAR_LIST_LENGTH - 1, which is 15; ACCOUNT_NUMBER at 14 is the
     * highest id named here.
     */
    public static final int VAR_LIST_LENGTH         = 16;

    /**
     * Autoboxed copies of the ids, for places that need an Integer object, such as map keys.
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

    /**
     * At -999 this id lies outside 0 to VAR_LIST_LENGTH - 1, so it never collides with a field id.
     */
    public static final int EXP_CALLVARIABLE                   = -999;
    public static final Integer EXP_CALLVARIABLE_INTEGER = EXP_CALLVARIABLE;

    /**
     * Names are listed in id order from 0 to 14, so VARIABLE_NAMES[id] gives a field's name; any
     * id outside 0 to 14 throws ArrayIndexOutOfBoundsException.
     */
    public static final String VARIABLE_NAMES[] = {
        "SCRIPTID",
        "SCRIPTCFG",
        "ANI",
        "CALLER_ENTERED_DIGITS",
        "CALLVAR1",
        "CALLVAR2",
        "CALLVAR3",
        "CALLVAR4",
        "CALLVAR5",
        "CALLVAR6",
        "CALLVAR7",
        "CALLVAR8",
        "CALLVAR9",
        "CALLVAR10",
        "ACCOUNT_NUMBER"
    };
}
