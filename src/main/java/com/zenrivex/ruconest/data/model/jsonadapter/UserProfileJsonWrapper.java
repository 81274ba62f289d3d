/*
 * Outer JSON object holding a parent profile, its child records and a current slot; childRecords
 * starts empty so toJson can append to it.
 */
package com.zenrivex.ruconest.data.model.jsonadapter;

import java.util.ArrayList;
import java.util.List;

public class UserProfileJsonWrapper {
    public UserProfileJson parent;
    public List<UserProfileJson> childRecords = new ArrayList<>();
    public UserProfileJson current;
}
