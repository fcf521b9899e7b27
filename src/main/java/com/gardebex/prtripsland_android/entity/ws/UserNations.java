/*
 * Pairs a user id with a nation id, set through the constructor or through the setters.
 */
package com.gardebex.prtripsland_android.entity.ws;

import com.gardebex.prtripsland_android.entity.Entity;

public class UserNations extends Entity{
    private Long idUser;
    private Long idNation;

    /**
     * The no-argument constructor leaves both ids null.
     */
    public UserNations(Long idUser, Long idNation) {
        // Stores both values as given; either may be null, and nothing checks them.
        this.idUser = idUser;
        this.idNation = idNation;
    }

    public UserNations() {
    }

    public Long getIdUser() {
        return idUser;
    }

    public void setIdUser(Long idUser) {
        this.idUser = idUser;
    }

    public Long getIdNation() {
        return idNation;
    }

    public void setIdNation(Long idNation) {
        this.idNation = idNation;
    }
}
