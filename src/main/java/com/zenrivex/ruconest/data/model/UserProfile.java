/*
 * Holds one user's profile, which is created only through the nested Builder; Builder.from copies
 * an existing profile so a caller can change some fields and build a new one. The constructor and
 * from both pass the photo through Photo.PhotoBuilder and clone the medications array, while every
 * other reference, including termsOfService, is shared as is. getFieldCount uses reflection over
 * the declared fields, skipping those marked FieldCounterIgnore, to count how many profile fields
 * hold a value. A profile marks itself as a child record with isChildRecord and points to its
 * parent through parentId.
 */
package com.zenrivex.ruconest.data.model;

import android.text.TextUtils;
import android.util.Log;

import com.zenrivex.ruconest.util.FieldCounterIgnore;

import java.lang.reflect.Field;
import java.util.Objects;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

public class UserProfile {

    /**
     * This is annotated because getDeclaredFields also returns static fields, so getFieldCount
     * would otherwise treat this constant as a non-empty String and count it.
     */
    @FieldCounterIgnore
    private static final String TAG = "UserProfileEntity";

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String zip;
    private String phone;
    @FieldCounterIgnore
    private boolean optIn;
    private String gender;
    private String typeOfHae;
    private int livingWithHaeMonth;
    /**
     * For each year/month pair, only the month counts in getFieldCount because the year carries
     * FieldCounterIgnore; a set year with month 0 adds nothing.
     */
    @FieldCounterIgnore
    private int livingWithHaeYear;
    private int usingRuconestSinceMonth;
    @FieldCounterIgnore
    private int usingRuconestSinceYear;
    private String specialtyPharmacyInformation;
    private Photo photo;
    private String photo_uid;
    /**
     * The constructor replaces this with a clone of the builder's array, so every built profile
     * holds a non-null array of its own; clone throws if the builder's array is null.
     */
    private Medication[] medications = new Medication[0];
    @FieldCounterIgnore
    private boolean underEighteen;
    @FieldCounterIgnore
    private LocalDateTime updated;
    @FieldCounterIgnore
    private LocalDateTime registrationDate;
    @FieldCounterIgnore
    private String[] termsOfService;
    @FieldCounterIgnore
    private boolean isRuconestPatient;
    @FieldCounterIgnore
    private LocalDate birthDate;
    @FieldCounterIgnore
    private String userType;
    // Used to check if this record belongs to a child or the parent. If true, this is a child record.
    private boolean isChildRecord;
    // The id of the parent for a child profile.
    private String parentId;

    /**
     * Copies each builder value without keeping the builder, so later setter calls on it leave
     * this profile's fields unchanged, though references such as termsOfService are shared.
     */
    public UserProfile(UserProfile.Builder builder) {
        this.id = builder.id;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.email = builder.email;
        this.zip = builder.zip;
        this.phone = builder.phone;
        this.optIn = builder.optIn;
        this.gender = builder.gender;
        this.typeOfHae = builder.typeOfHae;
        this.livingWithHaeMonth = builder.livingWithHaeMonth;
        this.livingWithHaeYear = builder.livingWithHaeYear;
        this.usingRuconestSinceMonth = builder.usingRuconestSinceMonth;
        this.usingRuconestSinceYear = builder.usingRuconestSinceYear;
        this.specialtyPharmacyInformation = builder.specialtyPharmacyInformation;
        // The photo is rebuilt through Photo.PhotoBuilder from the builder's photo instead of
        // being assigned directly.
        this.photo = new Photo.PhotoBuilder(builder.photo).build();
        this.photo_uid = builder.photo_uid;
        // Cloning gives the profile its own array, so replacing elements of the array passed to
        // setMedications leaves this profile unchanged; the Medication objects themselves are
        // still shared.
        this.medications = builder.medications.clone();
        this.underEighteen = builder.underEighteen;
        this.updated = builder.updated;
        this.registrationDate = builder.registrationDate;
        this.termsOfService = builder.termsOfService;
        this.isRuconestPatient = builder.isRuconestPatient;
        this.birthDate = builder.birthDate;
        this.userType = builder.userType;
        this.isChildRecord = builder.isChildRecord;
        this.parentId = builder.parentId;
    }


    /**
     * Counts the populated fields of this profile that are not marked with FieldCounterIgnore.
     * Strings count when non-empty, ints when positive, medications when the array is non-empty
     * and the photo when it is non-null. Fields of any other type are not counted.
     *
     * @return The number of populated fields.
     */

    @FieldCounterIgnore
    public int getFieldCount() {
        // getDeclaredFields returns every field declared here, including private and static ones
        // but not inherited ones. Its order is not guaranteed, which does not matter for a count.
        Field[] fields = this.getClass().getDeclaredFields();
        int currentFilled = 0;
        for (Field f : fields) {
            try {
                // Annotated fields are skipped before any value is read.
                if (f.isAnnotationPresent(FieldCounterIgnore.class))
                    continue;
                // String fields are skipped when they are null or of length zero, since
                // TextUtils.isEmpty treats both as empty.
                if (f.getType().equals(String.class) && TextUtils.isEmpty((String) f.get(this)))
                    continue;
                // Integer.TYPE matches only primitive int fields; values of zero or below, such as
                // an unset month, are skipped.
                if (f.getType().equals(Integer.TYPE) && ((int) f.get(this)) <= 0)
                    continue;
                // Every other type ends up here. A non-null, non-empty medications array or a
                // non-null Photo falls through to be counted, and anything else, such as booleans,
                // dates and String arrays, is skipped. For example, a profile with only firstName
                // set, livingWithHaeMonth 3, two medications and a non-null photo gives 4.
                if (!f.getType().equals(String.class) && !f.getType().equals(Integer.TYPE)) {
                    if (f.getType().equals(Medication[].class) && Objects.nonNull(f.get(this)) && ((Medication[]) f.get(this)).length > 0) {
                        // Logs the medication count for debugging; the field still counts once
                        // whatever its length.
                        Log.d("getFieldCount", "#" + ((Medication[]) f.get(this)).length);
                    } else if (!f.getType().equals(Photo.class) || !Objects.nonNull(f.get(this))) {
                        continue;
                    }
                }
                currentFilled++;

            } catch (IllegalAccessException e) {
                // A field that cannot be read is logged and left uncounted, and the loop continues
                // with the next field.
                Log.e(TAG, Objects.requireNonNull(e.getMessage()));
            }
        }
        return currentFilled;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Calls isEmpty on both names, so both must be non-null. The result is the first name alone,
     * the last name alone, or both joined by one space: "Ana" and "" give "Ana", "" and "Lee" give
     * "Lee", and two empty names give "".
     */
    public String getFullName() {
        String fullName = (!this.firstName.isEmpty()) ? this.firstName : "";
        fullName = (!this.lastName.isEmpty()) ? (fullName.isEmpty() ? this.lastName : fullName + " " + this.lastName) : fullName;
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getZip() {
        return zip;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isOptIn() {
        return optIn;
    }

    public String getGender() {
        return gender;
    }

    public String getTypeOfHae() {
        return typeOfHae;
    }

    public int getLivingWithHaeMonth() {
        return livingWithHaeMonth;
    }

    public int getLivingWithHaeYear() {
        return livingWithHaeYear;
    }

    public int getUsingRuconestSinceMonth() {
        return usingRuconestSinceMonth;
    }

    public int getUsingRuconestSinceYear() {
        return usingRuconestSinceYear;
    }

    public String getSpecialtyPharmacyInformation() {
        return specialtyPharmacyInformation;
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getPhotoUid() {
        return photo_uid;
    }

    /**
     * Returns the profile's own array rather than a copy, so writes to its elements are seen by
     * this profile.
     */
    public Medication[] getMedications() {
        return medications;
    }

    public boolean isUnderEighteen() {
        return underEighteen;
    }

    public LocalDateTime getUpdated() {
        return updated;
    }

    public LocalDateTime getRegistrationDate() {
        return registrationDate;
    }

    /**
     * Returns the same array that was passed in through the builder; no step clones it.
     */
    public String[] getTermsOfService() {
        return termsOfService;
    }

    public boolean getIsRuconestPatient() {
        return isRuconestPatient;
    }

    public LocalDate getBirthDate() {
        return birthDate;
    }

    public String getUserType() {
        return userType;
    }

    public String getParentId() {
        return parentId;
    }

    public boolean getIsChildRecord() {
        return isChildRecord;
    }

    /**
     * Fields start at Java defaults, except medications, which starts as an empty array so build
     * succeeds without setMedications. Each setter returns this for chaining, and each call to
     * build gives a separate profile with its own medications array.
     */
    public static class Builder {
        private String id;
        private String firstName;
        private String lastName;
        private String email;
        private String zip;
        /**
         * Unlike the other builder fields, this one is public, so it can be assigned directly as
         * well as through setPhone.
         */
        public String phone;
        private boolean optIn;
        private String gender;
        private String typeOfHae;
        private int livingWithHaeMonth;
        private int livingWithHaeYear;
        private int usingRuconestSinceMonth;
        private int usingRuconestSinceYear;
        private String specialtyPharmacyInformation;
        private Photo photo;
        private String photo_uid;
        private String parentId;
        private Medication[] medications = new Medication[0];
        private boolean underEighteen;
        private LocalDateTime updated;
        private LocalDateTime registrationDate;
        private String[] termsOfService;
        private boolean isRuconestPatient;
        private LocalDate birthDate;
        private String userType;
        private boolean isChildRecord;

        /**
         * The source must be non-null. Every field, including parentId and isChildRecord, is
         * copied, so setters called afterwards change only the chosen fields.
         */
        public UserProfile.Builder from(UserProfile source) {
            this.id = source.id;
            this.firstName = source.firstName;
            this.lastName = source.lastName;
            this.email = source.email;
            this.zip = source.zip;
            this.phone = source.phone;
            this.optIn = source.optIn;
            this.gender = source.gender;
            this.typeOfHae = source.typeOfHae;
            this.livingWithHaeMonth = source.livingWithHaeMonth;
            this.livingWithHaeYear = source.livingWithHaeYear;
            this.usingRuconestSinceMonth = source.usingRuconestSinceMonth;
            this.usingRuconestSinceYear = source.usingRuconestSinceYear;
            this.specialtyPharmacyInformation = source.specialtyPharmacyInformation;
            // As in the constructor, the photo goes through Photo.PhotoBuilder, and the
            // medications array is cloned below so the builder never holds the source profile's
            // array.
            this.photo = new Photo.PhotoBuilder(source.photo).build();
            this.photo_uid = source.photo_uid;
            this.medications = source.medications.clone();
            this.underEighteen = source.underEighteen;
            this.updated = source.updated;
            this.registrationDate = source.registrationDate;
            this.termsOfService = source.termsOfService;
            this.isRuconestPatient = source.isRuconestPatient;
            this.birthDate = source.birthDate;
            this.userType = source.userType;
            this.parentId = source.parentId;
            this.isChildRecord = source.isChildRecord;
            return this;
        }


        public UserProfile.Builder setId(String id) {
            this.id = id;
            return this;
        }

        public UserProfile.Builder setParentId(String parentId) {
            this.parentId = parentId;
            return this;
        }

        public UserProfile.Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public UserProfile.Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public UserProfile.Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public UserProfile.Builder setZip(String zip) {
            this.zip = zip;
            return this;
        }

        public UserProfile.Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public UserProfile.Builder setOptIn(boolean optIn) {
            this.optIn = optIn;
            return this;
        }

        public UserProfile.Builder setGender(String gender) {
            this.gender = gender;
            return this;
        }

        public UserProfile.Builder setTypeOfHae(String typeOfHae) {
            this.typeOfHae = typeOfHae;
            return this;
        }

        public UserProfile.Builder setLivingWithHaeMonth(int livingWithHaeMonth) {
            this.livingWithHaeMonth = livingWithHaeMonth;
            return this;
        }

        public UserProfile.Builder setLivingWithHaeYear(int livingWithHaeYear) {
            this.livingWithHaeYear = livingWithHaeYear;
            return this;
        }

        public UserProfile.Builder setUsingRuconestSinceMonth(int usingRuconestSinceMonth) {
            this.usingRuconestSinceMonth = usingRuconestSinceMonth;
            return this;
        }

        public UserProfile.Builder setUsingRuconestSinceYear(int usingRuconestSinceYear) {
            this.usingRuconestSinceYear = usingRuconestSinceYear;
            return this;
        }

        public UserProfile.Builder setSpecialtyPharmacyInformation(String specialtyPharmacyInformation) {
            this.specialtyPharmacyInformation = specialtyPharmacyInformation;
            return this;
        }

        public UserProfile.Builder setPhoto(Photo photo) {
            this.photo = photo;
            return this;
        }

        public UserProfile.Builder setPhotoUid(String uid) {
            this.photo_uid = uid;
            return this;
        }

        /**
         * The array is stored as given and copied only in build; passing null makes build throw
         * when it clones the array.
         */
        public UserProfile.Builder setMedications(Medication[] medications) {
            this.medications = medications;
            return this;
        }

        public UserProfile.Builder setUnderEighteen(boolean underEighteen) {
            this.underEighteen = underEighteen;
            return this;
        }

        public UserProfile.Builder setUpdated(LocalDateTime updated) {
            this.updated = updated;
            return this;
        }

        public UserProfile.Builder setRegistrationDate(LocalDateTime regDate) {
            this.registrationDate = regDate;
            return this;
        }

        public UserProfile.Builder setTermsOfService(String[] termsOfService) {
            this.termsOfService = termsOfService;
            return this;
        }

        public UserProfile.Builder setIsRuconestPatient(boolean ruconestPatient) {
            this.isRuconestPatient = ruconestPatient;
            return this;
        }

        public UserProfile.Builder setBirthDate(LocalDate birthDate) {
            this.birthDate = birthDate;
            return this;
        }

        public UserProfile.Builder setUserType(String userType) {
            this.userType = userType;
            return this;
        }

        public UserProfile.Builder setIsChildRecord(boolean isChildRecord) {
            this.isChildRecord = isChildRecord;
            return this;
        }

        /**
         * Each call constructs a new profile from the builder's current values.
         */
        public UserProfile build() {
            return new UserProfile(this);
        }
    }
}
