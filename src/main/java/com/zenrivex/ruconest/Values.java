package com.zenrivex.ruconest;

/**
 * Fixed value sets: the stored or sent value next to the text shown to the user.
 */
public class Values {

    /**
     * The type of HAE. The value is stored in UserProfile.typeOfHae and sent as "type_of_hae";
     * the display names are the items of R.array.my_type_array, in the same order.
     */
    public enum HaeType {
        TYPE_1("type_1", "Type I"),
        TYPE_2("type_2", "Type II"),
        NORMAL_C1_INH("normal_c1_inh", "Normal C1-INH"),
        UNKNOWN("unknown", "Unknown");

        private final String _value;
        private final String _displayName;

        HaeType(String value, String displayName) {
            _value = value;
            _displayName = displayName;
        }

        public String getValue() {
            return _value;
        }

        public String getDisplayName() {
            return _displayName;
        }

        /**
         * Returns null when no type has this display name.
         */
        public static HaeType getByDisplayName(String displayName) {
            for (HaeType type : values()) {
                if (type._displayName.equals(displayName)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Returns null when no type has this value.
         */
        public static HaeType getByValue(String value) {
            for (HaeType type : values()) {
                if (type._value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Medications known by their stored name (Medication.name). Free text entered as "other"
     * has no entry.
     */
    public enum Medication {
        RUCONEST("ruconest", "Ruconest"),
        FIRAZYR("firazyr", "Firazyr"),
        KALBITOR("kalbitor", "Kalbitor"),
        BERINERT("berinert", "Berinert"),
        GENERIC_ICATIBANT("generic_icatibant", "Generic icatibant"),
        CINRYZE("cinryze", "Cinryze"),
        HAEGARDA("haegarda", "Haegarda"),
        TAKHZYRO("takhzyro", "Takhzyro"),
        ORLADEYO("orladeyo", "Orladeyo");

        private final String _value;
        private final String _displayName;

        Medication(String value, String displayName) {
            _value = value;
            _displayName = displayName;
        }

        public String getValue() {
            return _value;
        }

        public String getDisplayName() {
            return _displayName;
        }

        /**
         * Returns null when no medication has this value.
         */
        public static Medication getByValue(String value) {
            for (Medication medication : values()) {
                if (medication._value.equals(value)) {
                    return medication;
                }
            }
            return null;
        }
    }
}
