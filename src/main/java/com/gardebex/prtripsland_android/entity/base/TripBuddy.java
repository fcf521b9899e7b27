/*
 * Holds one record linking a user id and a triptown id, with a removal flag and an update time,
 * plus @Ignore-marked object fields for the related user, privileges and friend. Each accessor
 * reads or writes a single field with no checks, and none of them keeps an object field and its id
 * field in step.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TripBuddy extends Entity {
    private Long idTripbuddy;
    private Date lastUpdate;
    private Boolean isRemoved;
    private Long idUser;
    private Long idTriptown;
    @Ignore
    private GardeBexUser user;
    @Ignore
    private List<Privilege> privileges = new ArrayList<>();
    @Ignore
    private Friend friend;

    public Long getIdTripbuddy() {
        return idTripbuddy;
    }

    public void setIdTripbuddy(Long idTripbuddy) {
        this.idTripbuddy = idTripbuddy;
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

    public GardeBexUser getUser() {
        return user;
    }

    /**
     * Does not touch idUser; callers who want the two to agree must set both.
     */
    public void setUser(GardeBexUser user) {
        this.user = user;
    }

    public List<Privilege> getPrivileges() {
        return privileges;
    }

    public void setPrivileges(List<Privilege> privileges) {
        this.privileges = privileges;
    }

    public Long getIdUser() {
        return idUser;
    }

    public void setIdUser(Long idUser) {
        this.idUser = idUser;
    }

    public Long getIdTriptown() {
        return idTriptown;
    }

    public void setIdTriptown(Long idTriptown) {
        this.idTriptown = idTriptown;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }
}
