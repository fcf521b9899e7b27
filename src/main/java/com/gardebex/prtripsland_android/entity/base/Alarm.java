/*
 * Holds an alarm's date, its activity id and a removal flag, with plain accessors.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;

import java.util.Date;

/**
 * Class Alarm
 * Mapping alarm entity
 */
public class Alarm extends Entity {


    private Long idActivity;

    private Date date;
    private Boolean isRemoved;

    /**
     * Leaves every field null, including isRemoved.
     */
    public Alarm() {
    }

    /**
     * Starts a live alarm: isRemoved becomes false, while idActivity stays null until
     * setIdActivity is called.
     */
    public Alarm(Date date) {
        this.date = date;
        this.isRemoved = false;
    }

    public Long getIdActivity() {
        return idActivity;
    }

    public void setIdActivity(Long idActivity) {
        this.idActivity = idActivity;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Boolean getIsRemoved() {
        return isRemoved;
    }

    public void setIsRemoved(Boolean removed) {
        isRemoved = removed;
    }
}
