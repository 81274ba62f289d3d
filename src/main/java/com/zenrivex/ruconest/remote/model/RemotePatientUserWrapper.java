/*
 * Holds a parent patient record together with the list of child records sent under child_records,
 * both using the RemotePatientUser shape.
 */
package com.zenrivex.ruconest.remote.model;

import com.squareup.moshi.Json;

import java.util.List;

@SuppressWarnings("unused")
public class RemotePatientUserWrapper {
    @Json(name = "parent")
    private RemotePatientUser parent;

    @Json(name = "child_records")
    private List<RemotePatientUser> childRecords;

    public RemotePatientUser getParent() {
        return parent;
    }

    public List<RemotePatientUser> getChildren() {
        return childRecords;
    }

}
