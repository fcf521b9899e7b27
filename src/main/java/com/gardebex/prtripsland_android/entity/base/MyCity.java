/*
 * Holds a city entry as three ids, for flagship, trip town and journey, next to three matching
 * objects tagged @Ignore, plus a last-update date and a removal flag. The ids and the objects are
 * set independently, so a caller that sets one must set the other itself. Some fields have two
 * accessor pairs with different spellings that share one field.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;

import java.util.Date;

/**
 * Class MyCity
 * Mapping myCity entity.
 */
public class MyCity extends Entity {

    private Long idMycity;

    private Long idFlagship;
    private Long idTriptown;
    private Long idJourney;
    @Ignore
    private Journey journey;
    @Ignore
    private TripTown triptown;
    /**
     * Not transient here, unlike lastUpdate in Flag and Note.
     */
    private Date lastUpdate;
    @Ignore
    private Flagship flagship;
    /**
     * Boxed Boolean, null until setIsRemoved is called.
     */
    private Boolean isRemoved;

    /**
     * Reads the same idMycity field as getIdMycity below; the two spellings are interchangeable,
     * and so are the two setters.
     */
    public Long getIdMyCity() {
        return idMycity;
    }

    public void setIdMyCity(Long idMyCity) {
        this.idMycity = idMyCity;
    }

    public Journey getJourney() {
        return journey;
    }

    public void setJourney(Journey journey) {
        this.journey = journey;
    }

    /**
     * Shares the triptown field with getTriptown and setTriptown further down.
     */
    public TripTown getTripTown() {
        return triptown;
    }

    public void setTripTown(TripTown tripTown) {
        this.triptown = tripTown;
    }
    public Flagship getFlagship() {
        return flagship;
    }

    public void setFlagship(Flagship flagship) {
        this.flagship = flagship;
    }
    public Boolean getIsRemoved() {
        return isRemoved;
    }

    public void setIsRemoved(Boolean removed) {
        isRemoved = removed;
    }

    public Long getIdMycity() {
        return idMycity;
    }

    public void setIdMycity(Long idMycity) {
        this.idMycity = idMycity;
    }

    public Long getIdFlagship() {
        return idFlagship;
    }

    public void setIdFlagship(Long idFlagship) {
        this.idFlagship = idFlagship;
    }

    public Long getIdTriptown() {
        return idTriptown;
    }

    public void setIdTriptown(Long idTriptown) {
        this.idTriptown = idTriptown;
    }

    public Long getIdJourney() {
        return idJourney;
    }

    public void setIdJourney(Long idJourney) {
        this.idJourney = idJourney;
    }

    public TripTown getTriptown() {
        return triptown;
    }

    public void setTriptown(TripTown triptown) {
        this.triptown = triptown;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

}
