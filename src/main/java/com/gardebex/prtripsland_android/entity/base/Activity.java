/*
 * Holds one activity row, read and written by Wrapper into table base_activity, with one column
 * for each field not marked @Ignore, plus the inherited id.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;

import java.util.Date;
import java.util.List;

/**
 * Class Activity
 * Mapping entity Activity
 */
public class Activity extends Entity {
    private Long idActivity;
    /**
     * Wrapper stores Dates as "yyyy-MM-dd HH:mm:ss" text and parses them back; a NULL column sets
     * null.
     */
    private Date startHour;
    private Date endHour;
    private String nameLocation;
    private String photo;
    private String title;
    /**
     * Double fields become REAL columns, so coordinates keep their fraction.
     */
    private Double latitude;
    private Double longitude;
    /**
     * A primitive: when its column is NULL, Wrapper leaves it unchanged, so a new instance reads
     * 0.
     */
    private int isTriptix;
    private Long idTripTown;
    private Long idTag;
    /**
     * Written as 1 or 0; when read back, any nonzero value gives true.
     */
    private Boolean isRemoved;
    private Date lastUpdate;
    /**
     * No column: rows read by Wrapper leave this null until setAlarms fills it.
     */
    @Ignore
    private List<Alarm> alarms;
    /**
     * Also no column; only idTag is stored, and setTag attaches the object.
     */
    @Ignore
    private Tag tag;

    public Long getIdActivity() {
        return idActivity;
    }

    public void setIdActivity(Long idActivity) {
        this.idActivity = idActivity;
    }

    public Date getStartHour() {
        return startHour;
    }

    public void setStartHour(Date startHour) {
        this.startHour = startHour;
    }

    public Date getEndHour() {
        return endHour;
    }

    public void setEndHour(Date endHour) {
        this.endHour = endHour;
    }

    public String getNameLocation() {
        return nameLocation;
    }

    public void setNameLocation(String nameLocation) {
        this.nameLocation = nameLocation;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public int getIsTriptix() {
        return isTriptix;
    }

    public void setIsTriptix(int isTriptix) {
        this.isTriptix = isTriptix;
    }

    public void setIdTripTown(Long idTripTown) {
        this.idTripTown = idTripTown;
    }

    public Long getIdTag() {
        return idTag;
    }

    public void setIdTag(Long idTag) {
        this.idTag = idTag;
    }

    public void setIsRemoved(Boolean isRemoved) {
        this.isRemoved = isRemoved;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public List<Alarm> getAlarms() {
        return alarms;
    }

    public void setAlarms(List<Alarm> alarms) {
        this.alarms = alarms;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
