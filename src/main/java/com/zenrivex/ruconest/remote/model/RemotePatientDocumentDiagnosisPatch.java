/*
 * Pairs an updated_at value with the diagnosis photo, the only field marked @SerializeNulls.
 */
package com.zenrivex.ruconest.remote.model;

import com.zenrivex.ruconest.data.model.jsonadapter.SerializeNulls;

public class RemotePatientDocumentDiagnosisPatch {

    public String updated_at;

    @SerializeNulls
    public RemoteUidlessPhoto diagnosis;
}
