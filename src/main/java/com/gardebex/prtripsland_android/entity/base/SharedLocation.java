/*
 * Holds a location shared between two users as a type, latitude and longitude, last-update date
 * and removal flag, with receiver and sender ids. Three objects tagged @Ignore, the two users and
 * a Friend, sit beside the ids and are each set only through their own setter.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;

import java.util.Date;

/**
 * Class SharedLocation
 * represent SharedLocation entity.
 */
public class SharedLocation extends Entity {

    /**
     * Unlike SharedActivity, no name, photo or time range is kept here, only the point and its
     * type.
     */
    private Long idShared;
    private String type;
    /**
     * Boxed Double, so an unset coordinate reads as null; unboxing it into a double would throw
     * NullPointerException.
     */
    private Double latitude;
    private Double longitude;
    private Date lastUpdate;
    private Boolean isRemoved;


    private Long idUserReceiver;
    private Long idUserSender;

    @Ignore
    private GardeBexUser userReceiver;
    @Ignore
    private GardeBexUser userSender;

    /**
     * Friend object with no matching id field in this class; it is filled only by setFriend.
     */
    @Ignore
    private Friend friend;

    public Long getIdShared() {
        return idShared;
    }

    public void setIdShared(Long idShared) {
        this.idShared = idShared;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public Long getIdUserReceiver() {
        return idUserReceiver;
    }

    public void setIdUserReceiver(Long idUserReceiver) {
        this.idUserReceiver = idUserReceiver;
    }

    public Long getIdUserSender() {
        return idUserSender;
    }

    public void setIdUserSender(Long idUserSender) {
        this.idUserSender = idUserSender;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }
}
