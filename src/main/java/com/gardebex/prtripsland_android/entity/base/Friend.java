/*
 * Holds one friend row, mapped by Wrapper to table base_friend with columns id, idUser, name and
 * photo.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;

/**
 * Class Friend
 * Mapping entity Friend
 */
public class Friend extends Entity {
    private Long idUser;
    private String name;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
