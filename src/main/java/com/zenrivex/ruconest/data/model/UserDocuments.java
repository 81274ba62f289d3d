/*
 * Holds a user's document photos: diagnosis and lab-value lists that the constructor starts empty,
 * and one doctor photo, plus doctor contact and updated strings.
 */
package com.zenrivex.ruconest.data.model;

import java.util.ArrayList;
import java.util.List;

public class UserDocuments {

    public boolean isDirty;

    public List<Photo> diagnosis;
    public Photo doctor;
    public List<Photo> labValues;

    public String doctorContact;

    public String updated;

    public UserDocuments(){
        this.diagnosis = new ArrayList<>();
        this.labValues = new ArrayList<>();
    }
}
