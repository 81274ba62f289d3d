/*
 * Room row in table rpaProfile storing one text payload under an integer id.
 */
package com.zenrivex.ruconest.data.persistence.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "rpaProfile")
public class RpaProfileEntity {

    @PrimaryKey
    public int id;

    public String data;

}
