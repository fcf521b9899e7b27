/*
 * Holds a user id and privileges as an array of Long ids, unlike TripBuddy's List of Privilege
 * objects; the array reference is returned exactly as stored.
 */
package com.gardebex.prtripsland_android.entity.ws;

import com.gardebex.prtripsland_android.entity.Entity;

public class TripBuddyWS extends Entity {
    private Long idUser;
    private Long[] privileges;

    public Long getIdUser() {
        return idUser;
    }

    public void setIdUser(Long idUser) {
        this.idUser = idUser;
    }

    public Long[] getPrivileges() {
        return privileges;
    }

    public void setPrivileges(Long[] privileges) {
        this.privileges = privileges;
    }
}
