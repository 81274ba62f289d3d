/*
 * Pairs an updated_at value with the lab values photo, the only field marked @SerializeNulls.
 */
package com.zenrivex.ruconest.remote.model;

import com.zenrivex.ruconest.data.model.jsonadapter.SerializeNulls;

public class RemotePatientDocumentLabsPatch {

    public String updated_at;

    @SerializeNulls
    public RemoteUidlessPhoto lab_values;

}
