/*
 * Holds one user found by a search: an id, name, city and photo on top of Entity. Unlike City and
 * User it extends Entity, and its photo is a String rather than a File.
 */
package com.gardebex.prtripsland_android.entity.ws;

import com.gardebex.prtripsland_android.entity.Entity;

/**
 * Class FriendWS
 * A user found by the friend search
 */
public class FriendWS extends Entity {
    private Long idUser;
    private String name;
    private String city;
    private String photo;

    public Long getIdUser() {
        return idUser;
    }

    public void setIdUser(Long idUser) {
        this.idUser = idUser;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
