package com.zenrivex.ruconest.remote;

import com.zenrivex.ruconest.data.model.UserDocuments;
import com.zenrivex.ruconest.remote.model.response.RemotePatientDocumentResponse;

/**
 * Copies only the doctor contact and update time from the API response. Other fields of
 * UserDocuments keep their defaults.
 */
public class RemotePatientDocumentConverter {

    /**
     * Maps the document response returned by the API onto the app's documents model.
     * @param remoteDocuments result of the raw json
     * @return a mapped object
     */
    public static UserDocuments toUserDocuments(RemotePatientDocumentResponse remoteDocuments) {
        // remoteDocuments must not be null, because its fields are read directly.
        UserDocuments returnValue = new UserDocuments();

        returnValue.doctorContact = remoteDocuments.contact_my_doctor;

        returnValue.updated = remoteDocuments.updated_at;

        return returnValue;
    }
}
