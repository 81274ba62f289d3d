/*
 * Holds the eleven location keys in a fixed order, plus a map from each of those keys to its
 * R.string id. The static block fills the map once, when the class is loaded.
 */
package com.zenrivex.ruconest;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The body locations a swell can be logged at. The values are stored in TrackerEntry.locations
 * as they are, and each maps to the string shown in the trends legend.
 */
public class Locations {

    /**
     * Wrapped as unmodifiable, so add, remove or set on this list throws
     * UnsupportedOperationException. The order of the entries is the order of the literal.
     */
    public static final List<String> LOCATIONS = Collections.unmodifiableList(Arrays.asList(
            "Face",
            "Lips",
            "Tongue",
            "Throat",
            "Abdomen",
            "Hands",
            "Feet",
            "Arms",
            "Legs",
            "Genitals",
            "Other"
    ));

    /**
     * Values are resource ids, not text. Keys match case-sensitively, so "face" or any string
     * outside LOCATIONS gets null from get, and unboxing that null to int throws
     * NullPointerException.
     */
    public static final Map<String, Integer> locationToResourceNameMap = new HashMap<>();

    static {
        locationToResourceNameMap.put("Face", R.string.location_face);
        locationToResourceNameMap.put("Lips", R.string.location_lips);
        locationToResourceNameMap.put("Tongue", R.string.location_tongue);
        locationToResourceNameMap.put("Throat", R.string.location_throat);
        locationToResourceNameMap.put("Abdomen", R.string.location_abdomen);
        locationToResourceNameMap.put("Hands", R.string.location_hands);
        locationToResourceNameMap.put("Feet", R.string.location_feet);
        locationToResourceNameMap.put("Arms", R.string.location_arms);
        locationToResourceNameMap.put("Legs", R.string.location_legs);
        locationToResourceNameMap.put("Genitals", R.string.location_genitals);
        locationToResourceNameMap.put("Other", R.string.location_other);
    }
}
