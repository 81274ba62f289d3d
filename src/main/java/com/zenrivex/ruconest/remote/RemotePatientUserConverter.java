/*
 * Maps patient profiles in both directions between the server's RemotePatientUser shape and the
 * app's UserProfile model. On the way in, the public toUserProfile converts a parent and its
 * children through the private per-record toUserProfile. It then wraps them so that the parent is
 * also the current profile. On the way out, fromUserProfile converts only the wrapper's current
 * profile. It writes months as two-digit strings, the birth date as yyyy-MM-dd and photo bytes as
 * Base64. All methods are static and share no state.
 */
package com.zenrivex.ruconest.remote;

import android.util.Base64;

import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.data.model.UserProfileWrapper;
import com.zenrivex.ruconest.remote.model.MedicationList;
import com.zenrivex.ruconest.remote.model.RemotePatientUser;
import com.zenrivex.ruconest.remote.model.RemotePatientUserWrapper;
import com.zenrivex.ruconest.remote.model.RemotePhoto;
import com.zenrivex.ruconest.util.DateTimeConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.format.DateTimeFormatter;

public class RemotePatientUserConverter {

    private static final String TAG = "RemotePatientUserConverter";

    /**
     * getChildren must not return null, because the for-each loop would throw on it. An empty list
     * gives a wrapper with no children. The parent is selected as the current profile, so a
     * freshly converted wrapper always starts on the parent.
     */
    public static UserProfileWrapper toUserProfile(RemotePatientUserWrapper remotePatientUserWrapper) {
        // Build parent record.
        UserProfile parent = toUserProfile(remotePatientUserWrapper.getParent());

        // Optionally build array of child records.
        List<UserProfile> children = new ArrayList<>();
        // Children keep the order in which the server listed them.
        for (RemotePatientUser remotePatientUser : remotePatientUserWrapper.getChildren())
            children.add(toUserProfile(remotePatientUser));

        // Build and return wrapper.
        return new UserProfileWrapper.Builder()
                .setParentProfile(parent)
                .setCurrentProfile(parent)
                .setChildrenRecords(children)
                .build();
    }

    /**
     * Converts from UserProfileWrapper to use with RemotePatientUser.
     * <p>
     * Only the currently selected profile is converted.
     *
     * @param wrapper Wrapper with parent and children profiles.
     * @return the user profile for the currently selected profile, which might be the parent or a child.
     */
    public static RemotePatientUser fromUserProfile(UserProfileWrapper wrapper) {
        // The current profile may be the parent or a child, and the other profiles in the wrapper
        // are not sent.
        UserProfile userProfile = wrapper.getCurrentProfile();

        RemotePatientUser r = new RemotePatientUser();
        r.setId(userProfile.getId());
        r.setFirstName(userProfile.getFirstName());
        r.setLastName(userProfile.getLastName());
        r.setParentId(userProfile.getParentId());
        r.setIsChildRecord(userProfile.getIsChildRecord());
        r.setEmail(userProfile.getEmail());
        r.setGender(userProfile.getGender());
        // A month of 0 or less counts as not set, so only the year is cleared and the month setter
        // is never called. Otherwise a month of 3 is sent as "03" together with the stored year.
        if (userProfile.getLivingWithHaeMonth() > 0) {
            r.setHowLongLivingWithHaeMonth(String.format(Locale.ENGLISH, "%02d", userProfile.getLivingWithHaeMonth()));
            r.setHowLongLivingWithHaeYear(userProfile.getLivingWithHaeYear());
        } else {
            r.setHowLongLivingWithHaeYear(null);
        }
        // Uses the same rule as the HAE fields: a Ruconest month of 7 becomes "07", and a month of
        // 0 clears the year.
        if (userProfile.getUsingRuconestSinceMonth() > 0) {
            r.setHowLongUsingRuconestMonth(String.format(Locale.ENGLISH, "%02d", userProfile.getUsingRuconestSinceMonth()));
            r.setHowLongUsingRuconestYear(userProfile.getUsingRuconestSinceYear());
        } else {
            r.setHowLongUsingRuconestYear(null);
        }
        r.setTermsOfService(userProfile.getTermsOfService());
        r.setUserType(userProfile.getUserType());
        // Only dose and name are sent for each medication; the medication id read on the way in is
        // not written back.
        List<MedicationList> medicationLists = new ArrayList<>();
        for (Medication medication : userProfile.getMedications()) {
            MedicationList medicationList = new MedicationList();
            medicationList.setDose(medication.dose);
            medicationList.setMedicationTaken(medication.name);
            medicationLists.add(medicationList);
        }

        // An empty medication list is sent as null rather than as an empty list.
        if (medicationLists.size() > 0)
            r.setMedicationList(medicationLists);
        else
            r.setMedicationList(null);

        // The birth date is only set when present, formatted as four-digit year, two-digit month
        // and two-digit day joined by hyphens.
        if (userProfile.getBirthDate() != null) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            r.setBirthDate(userProfile.getBirthDate().format(formatter));
        }
        r.setSpecialtyPharmacyInformation(userProfile.getSpecialtyPharmacyInformation());
        r.setZip(userProfile.getZip());
        r.setTypeOfHae(userProfile.getTypeOfHae());

        // The local update time is written as an ISO string through DateTimeConverter, the
        // counterpart of toLocalDateTime used on the way in.
        r.setUpdatedAt(DateTimeConverter.toIsoString(userProfile.getUpdated()));

        r.setUserType(userProfile.getUserType());
        r.setPhone(userProfile.getPhone());
        r.setIsRuconestPatient(userProfile.getIsRuconestPatient());
        // A photo is attached only when it holds bytes. NO_WRAP keeps the Base64 body on a single
        // line without line breaks.
        Photo photo = userProfile.getPhoto();
        if (photo != null && photo.containsData()) {
            RemotePhoto remotePhoto = new RemotePhoto();
            remotePhoto.body = Base64.encodeToString(photo.getData(), Base64.NO_WRAP);
            remotePhoto.name = photo.getName();
            remotePhoto.content_type = photo.getContentType();
            r.setPhoto(remotePhoto);
        }

        return r;
    }

    /**
     * Converts one server record. Only the profile photo id is copied, never photo bytes, so
     * inbound profiles carry a photo uid and no image data.
     */
    private static UserProfile toUserProfile(RemotePatientUser remotePatientUser) {
        UserProfile.Builder builder = new UserProfile.Builder()
                .setId(remotePatientUser.getId())
                .setParentId(remotePatientUser.getParentId())
                .setIsChildRecord(remotePatientUser.getIsChildRecord())
                .setUpdated(DateTimeConverter.toLocalDateTime(remotePatientUser.getUpdatedAt()))
                .setTypeOfHae(remotePatientUser.getTypeOfHae())
                .setSpecialtyPharmacyInformation(remotePatientUser.getSpecialtyPharmacyInformation())
                .setZip(remotePatientUser.getZip())
                .setRegistrationDate(DateTimeConverter.toLocalDateTime(remotePatientUser.getRegistrationDate()))
                .setGender(remotePatientUser.getGender())
                .setUnderEighteen(remotePatientUser.getUnderEighteen())
                .setLastName(remotePatientUser.getLastName())
                .setEmail(remotePatientUser.getEmail())
                .setFirstName(remotePatientUser.getFirstName())
                .setPhotoUid(remotePatientUser.getProfilePhotoId())
                .setIsRuconestPatient(remotePatientUser.getIsRuconestPatient())
                .setTermsOfService(remotePatientUser.getTermsOfService())
                .setUserType(remotePatientUser.getUserType())
                .setPhone(remotePatientUser.getPhone());
        // The birth date is parsed only when present, so a null date leaves the builder's default
        // in place.
        if (remotePatientUser.getBirthDate() != null)
            builder = builder.setBirthDate(DateTimeConverter.toLocalDate(remotePatientUser.getBirthDate()));

        // A null or empty medication list yields no Medication objects. In that case
        // setMedications is skipped below and the builder keeps its default.
        List<MedicationList> medicationLists = remotePatientUser.getMedicationList();
        List<Medication> medications = new ArrayList<>();
        if (medicationLists != null && !medicationLists.isEmpty())
            for (MedicationList medicationList : medicationLists) {
                Medication medication = new Medication();
                medication.dose = medicationList.getDose();
                // The server's medication uuid becomes the local id.
                medication.id = medicationList.getMedicationUuid();
                medication.name = medicationList.getMedicationTaken();
                medications.add(medication);
            }

        if (medications.size() > 0)
            builder.setMedications(medications.toArray(new Medication[0]));

        // Month strings are parsed as integers, so "03" becomes 3, and a non-numeric string throws
        // NumberFormatException. The year is passed through even when it is null.
        if (remotePatientUser.getHowLongUsingRuconestMonth() != null)
            builder.setUsingRuconestSinceMonth(Integer.valueOf(remotePatientUser.getHowLongUsingRuconestMonth()));
        builder.setUsingRuconestSinceYear(remotePatientUser.getHowLongUsingRuconestYear());
        if (remotePatientUser.getHowLongLivingWithHaeMonth() != null)
            builder.setLivingWithHaeMonth(Integer.valueOf(remotePatientUser.getHowLongLivingWithHaeMonth()));
        builder.setLivingWithHaeYear(remotePatientUser.getHowLongLivingWithHaeYear());

        return builder.build();
    }
}
