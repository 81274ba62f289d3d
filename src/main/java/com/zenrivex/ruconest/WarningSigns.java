/*
 * Holds the labels for warning signs as public string constants, fourteen in all, with "None" and
 * "Other" among them; the class has no behavior. The values are readable text with spaces and
 * capitals, so they can be shown to the user as they are, and any code that compares or stores
 * them relies on these exact strings.
 */
package com.zenrivex.ruconest;

public class WarningSigns {
    public static final String NONE = "None";
    public static final String TINGLING = "Tingling";
    public static final String NUMBNESS = "Numbness";
    public static final String ANXIETY = "Anxiety";
    public static final String STOMACH_CRAMPS = "Stomach cramps";
    public static final String STOMACH_UPSET = "Stomach upset";
    public static final String RASH = "Rash";
    public static final String EXTREME_FATIGUE = "Extreme fatigue";
    public static final String MUSCLE_PAIN = "Muscle pain";
    public static final String JOINT_PAIN = "Joint pain";
    public static final String SUDDEN_MOOD_CHANGES = "Sudden mood changes";
    public static final String IRRITABILITY = "Irritability";
    public static final String HEADACHE = "Headache";
    public static final String OTHER = "Other";
}
