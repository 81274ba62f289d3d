/*
 * Moshi adapter pair that maps a parent profile and its child records between the snake_case
 * UserProfileJson wire shape and UserProfile objects. The annotated wrapper methods handle the
 * outer object and delegate each profile to a same-named per-profile overload; only the annotated
 * methods are registered with Moshi. Month counts travel as strings and years as ints, dates go
 * through DateTimeConverter or ISO local date text, and medication lists reuse
 * MedicationJsonAdapter.
 */
package com.zenrivex.ruconest.data.model.jsonadapter;

import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.data.model.UserProfileWrapper;
import com.zenrivex.ruconest.util.DateTimeConverter;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class UserProfileJsonAdapter {

    @FromJson UserProfileWrapper userProfileFromJson(UserProfileJsonWrapper wrapper) {
        UserProfile parent = userProfileFromJson(wrapper.parent);

        List<UserProfile> children = new ArrayList<>();
        // Each child is converted the same way as the parent and keeps its position from the JSON
        // list.
        for (UserProfileJson child : wrapper.childRecords) {
            children.add(userProfileFromJson(child));
        }

        // the parent profile is also used as the current profile
        return new UserProfileWrapper.Builder()
                .setCurrentProfile(parent)
                .setParentProfile(parent)
                .setChildrenRecords(children)
                .build();
    }

    /**
     * Per-profile conversion; Integer.parseInt throws NumberFormatException when either month
     * string is null or not a whole number, so both must be present, e.g. "7" becomes 7.
     */
    UserProfile userProfileFromJson(UserProfileJson profileJson) {
        UserProfile.Builder builder = new UserProfile.Builder()
                .setId(profileJson.id)
                .setParentId(profileJson.parentId)
                .setIsChildRecord(profileJson.is_child_record)

                .setFirstName(profileJson.first_name)
                .setEmail(profileJson.email)
                .setGender(profileJson.gender)
                .setLastName(profileJson.last_name)

                .setLivingWithHaeMonth(Integer.parseInt(profileJson.how_long_living_with_hae_month))
                .setLivingWithHaeYear(profileJson.how_long_living_with_hae_year)
                .setUsingRuconestSinceMonth(Integer.parseInt(profileJson.how_long_using_ruconest_month))
                .setUsingRuconestSinceYear(profileJson.how_long_using_ruconest_year)
                .setZip(profileJson.zip)

                .setOptIn(profileJson.terms_conditions_opt_in)
                .setSpecialtyPharmacyInformation(profileJson.specialty_pharmacy_information)

                .setTypeOfHae(profileJson.type_of_hae)
                .setUnderEighteen(profileJson.under_eighteen)

                .setUpdated(DateTimeConverter.toLocalDateTime(profileJson.updated_at))
                .setRegistrationDate(DateTimeConverter.toLocalDateTime(profileJson.created_date))

                .setTermsOfService(profileJson.terms_of_service)
                .setIsRuconestPatient(profileJson.is_ruconest_patient)
                .setUserType(profileJson.i_am_an_hae_type)

                .setPhone(profileJson.phone)
                ;

        // Birth date is optional; the text is parsed as an ISO local date, the same form
        // userProfileToJson writes.
        if (profileJson.birth_date != null) {
            builder = builder.setBirthDate(LocalDate.parse(profileJson.birth_date));
        }

        // With no medication list, setMedications is skipped; otherwise each entry goes through
        // MedicationJsonAdapter, so a null medication_order still becomes 0.
        if (profileJson.medication_list != null) {
            MedicationJsonAdapter adapter = new MedicationJsonAdapter();
            List<Medication> meds = new ArrayList<>();
            for (MedicationJson medJson : profileJson.medication_list) {
                meds.add(adapter.medicationFromJson(medJson));
            }
            // toArray with a zero-length array returns a new Medication array sized to the list.
            builder.setMedications(meds.toArray(new Medication[0]));
        }

        return builder.build();
    }

    /**
     * Children are written in the wrapper's order after the parent, each through the per-profile
     * overload.
     */
    @ToJson UserProfileJsonWrapper userProfileToJson(UserProfileWrapper wrapper) {
        UserProfileJsonWrapper userProfileJsonWrapper = new UserProfileJsonWrapper();
        userProfileJsonWrapper.parent = userProfileToJson(wrapper.getParent());

        for (UserProfile child : wrapper.getChildren()) {
            userProfileJsonWrapper.childRecords.add(userProfileToJson(child));
        }

        return userProfileJsonWrapper;
    }

    /**
     * Mirrors userProfileFromJson field by field so a written profile can be read back: months
     * become strings with String.valueOf, e.g. 7 becomes "7", which parseInt turns back into 7.
     */
    private UserProfileJson userProfileToJson(UserProfile profile) {
        UserProfileJson json = new UserProfileJson();
        json.id = profile.getId();
        json.parentId = profile.getParentId();
        json.is_child_record = profile.getIsChildRecord();

        json.email = profile.getEmail();
        json.first_name = profile.getFirstName();
        json.last_name = profile.getLastName();
        json.gender = profile.getGender();
        json.phone = profile.getPhone();

        json.how_long_living_with_hae_month = String.valueOf(profile.getLivingWithHaeMonth());
        json.how_long_living_with_hae_year = profile.getLivingWithHaeYear();
        json.how_long_using_ruconest_month = String.valueOf(profile.getUsingRuconestSinceMonth());
        json.how_long_using_ruconest_year = profile.getUsingRuconestSinceYear();

        json.specialty_pharmacy_information = profile.getSpecialtyPharmacyInformation();

        json.type_of_hae = profile.getTypeOfHae();
        json.under_eighteen = profile.isUnderEighteen();

        LocalDateTime updated = profile.getUpdated();
        // A profile with no update time is stamped with the current local time, so updated_at is
        // never built from a null time; created_date gets no such default.
        if (updated == null) {
            updated = LocalDateTime.now();
        }
        json.updated_at = DateTimeConverter.toIsoString(updated);
        json.created_date = DateTimeConverter.toIsoString(profile.getRegistrationDate());
        json.zip = profile.getZip();

        // The medication list is written as an array even when it has no entries, while the read
        // side also accepts a missing list.
        MedicationJsonAdapter adapter = new MedicationJsonAdapter();
        List<MedicationJson> meds = new ArrayList<>();
        for (Medication med : profile.getMedications()) {
            meds.add(adapter.medicationToJson(med));
        }
        json.medication_list = meds.toArray(new MedicationJson[0]);
        json.profile_photo_id = profile.getPhotoUid();
        json.terms_of_service = profile.getTermsOfService();

        // Without a birth date, the field stays null.
        if (profile.getBirthDate() != null) {
            json.birth_date = profile.getBirthDate().format(DateTimeFormatter.ISO_LOCAL_DATE);
        }
        json.is_ruconest_patient = profile.getIsRuconestPatient();
        json.i_am_an_hae_type = profile.getUserType();
        return json;
    }
}
