package com.zenrivex.ruconest.remote.model.response;

import com.zenrivex.ruconest.data.model.jsonadapter.SerializeNulls;
import com.zenrivex.ruconest.remote.model.RemoteUidlessPhotos;

// Wraps an array in the top-level for Moshi
public class RemotePatientDocumentPost {
    /**
     * The SerializeNulls qualifier routes this field through that adapter. The array may be null.
     */
    @SerializeNulls
    public RemoteUidlessPhotos[] photos;
}
