/*
 * Holds a note's title, description and trip-town id, plus an @Ignore-tagged TripTown object and a
 * list of ImageNote records attached to the note.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class Note
 * Mapping note entity.
 */
public class Note extends Entity {
    private Long idNote;
    private String title;
    private String description;
    private Long idTriptown;
    /**
     * Transient, so serializers that honour the modifier skip it; MyCity keeps its lastUpdate
     * non-transient.
     */
    private transient Date lastUpdate;
    private Boolean isRemoved;
    @Ignore
    private TripTown triptown;
    /**
     * Starts as an empty list, so a new note returns an empty list rather than null; setImages
     * replaces the list object itself, so passing null makes getImages return null.
     */
    @Ignore
    private List<ImageNote> images = new ArrayList<>();

    public Long getIdNote() {
        return idNote;
    }

    public void setIdNote(Long idNote) {
        this.idNote = idNote;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getIdTriptown() {
        return idTriptown;
    }

    public void setIdTriptown(Long idTriptown) {
        this.idTriptown = idTriptown;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Boolean getIsRemoved() {
        return isRemoved;
    }

    public void setIsRemoved(Boolean removed) {
        isRemoved = removed;
    }

    public TripTown getTriptown() {
        return triptown;
    }

    public void setTriptown(TripTown triptown) {
        this.triptown = triptown;
    }

    /**
     * Returns the live list, not a copy: adding to it changes this note.
     */
    public List<ImageNote> getImages() {
        return images;
    }

    public void setImages(List<ImageNote> images) {
        this.images = images;
    }
}
