/*
 * Query result that pairs one tracker row with every image row whose trackerEntryId equals its id.
 */
package com.zenrivex.ruconest.data.persistence.entities;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class TrackerEntityWithPhotos {
    @Embedded
    public TrackerEntity entry;

    @Relation(
            parentColumn = "id",
            entityColumn = "trackerEntryId"
    )
    public List<TrackerImageEntity> photos;
}
