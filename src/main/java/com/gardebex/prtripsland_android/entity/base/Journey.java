/*
 * Carries a journey's id, name, last-update date and removal flag on top of Entity. The date and
 * the Boolean flag can only be set here, and every field stays null until its setter runs.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;

import java.util.Date;

/**
 * Class Journey
 * Mapping entity Journey
 */
public class Journey extends Entity {
    private Long idJourney;
    private String name;
    private Date lastUpdate;
    private Boolean isRemoved;

    public Long getIdJourney() {
        return idJourney;
    }

    public void setIdJourney(Long idJourney) {
        this.idJourney = idJourney;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setIsRemoved(Boolean isRemoved) {
        this.isRemoved = isRemoved;
    }
}
