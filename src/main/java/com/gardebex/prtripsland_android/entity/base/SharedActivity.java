/*
 * Holds an activity shared from one user to another: photo, title, type, place name, latitude and
 * longitude, start and end times, a last-update date and a removal flag, with sender and receiver
 * ids. Two GardeBexUser objects tagged @Ignore sit beside those ids and are filled only through
 * their setters.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;

import java.util.Date;

/**
 * Class SharedActivity
 * Mapping sharedActivity entity.
 */
public class SharedActivity extends Entity {
    private Long idShared;
    private String photo;
    private String title;
    private String type;
    private String nameLocation;
    /**
     * Coordinates are boxed Double, so a missing position is null rather than 0.0; unboxing a null
     * one throws NullPointerException.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Start and end are separate Date values; nothing here checks that the end comes after the
     * start.
     */
    private Date dateStartHour;
    private Date dateEndHour;
    /**
     * Not transient, unlike the lastUpdate of Request, which refers to this class.
     */
    private Date lastUpdate;
    private Boolean isRemoved;

    /**
     * Raw user ids; userSender and userReceiver below hold the loaded objects and are not derived
     * from these.
     */
    private Long idUserSender;
    private Long idUserReceiver;
    @Ignore
    private GardeBexUser userReceiver;

    @Ignore
    private GardeBexUser userSender;

    public Long getIdShared() {
        return idShared;
    }

    public void setIdShared(Long idShared) {
        this.idShared = idShared;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNameLocation() {
        return nameLocation;
    }

    public void setNameLocation(String nameLocation) {
        this.nameLocation = nameLocation;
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

    public Date getDateStartHour() {
        return dateStartHour;
    }

    public void setDateStartHour(Date dateStartHour) {
        this.dateStartHour = dateStartHour;
    }

    public Date getDateEndHour() {
        return dateEndHour;
    }

    public void setDateEndHour(Date dateEndHour) {
        this.dateEndHour = dateEndHour;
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

    public GardeBexUser getUserReceiver() {
        return userReceiver;
    }

    public void setUserReceiver(GardeBexUser userReceiver) {
        this.userReceiver = userReceiver;
    }

    public GardeBexUser getUserSender() {
        return userSender;
    }

    public void setUserSender(GardeBexUser userSender) {
        this.userSender = userSender;
    }

    public Long getIdUserSender() {
        return idUserSender;
    }

    public void setIdUserSender(Long idUserSender) {
        this.idUserSender = idUserSender;
    }

    public Long getIdUserReceiver() {
        return idUserReceiver;
    }

    public void setIdUserReceiver(Long idUserReceiver) {
        this.idUserReceiver = idUserReceiver;
    }
}
