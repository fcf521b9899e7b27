/*
 * Holds one triptown record: its id, name and date range, the ids of a flagship and a journey, a
 * removal flag and an update time, plus @Ignore-marked object fields for the flagship, the journey
 * and a buddy list. Accessors read and write single fields with no checks, so an object field and
 * its id field can disagree.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;

import java.util.Date;
import java.util.List;

public class TripTown extends Entity {
    private Long idTriptown;
    private String name;
    /**
     * startDate, endDate and lastUpdate are transient, so Java serialization skips them and a
     * deserialized copy has all three null, while the other fields are written normally.
     */
    private transient Date startDate;
    private transient Date endDate;
    private Long idFlagship;
    private Long idJourney;
    private transient Date lastUpdate;
    private Boolean isRemoved;

    @Ignore
    private Flagship flagship;
    @Ignore
    private Journey journey;
    @Ignore
    private List<TripBuddy> tripbuddies;

    public Long getIdTriptown() {
        return idTriptown;
    }

    public void setIdTriptown(Long idTriptown) {
        this.idTriptown = idTriptown;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getIdFlagship() {
        return idFlagship;
    }

    public void setIdFlagship(Long idFlagship) {
        this.idFlagship = idFlagship;
    }

    public Long getIdJourney() {
        return idJourney;
    }

    public void setIdJourney(Long idJourney) {
        this.idJourney = idJourney;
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

    public Flagship getFlagship() {
        return flagship;
    }

    /**
     * Leaves idFlagship unchanged; setJourney likewise leaves idJourney unchanged, so each id must
     * be set separately.
     */
    public void setFlagship(Flagship flagship) {
        this.flagship = flagship;
    }

    public Journey getJourney() {
        return journey;
    }

    public void setJourney(Journey journey) {
        this.journey = journey;
    }

    public List<TripBuddy> getTripbuddies() {
        return tripbuddies;
    }

    public void setTripbuddies(List<TripBuddy> tripbuddies) {
        this.tripbuddies = tripbuddies;
    }
}
