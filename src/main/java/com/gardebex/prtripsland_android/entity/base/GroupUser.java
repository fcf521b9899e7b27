/*
 * Holds three values on top of Entity: a user id, a name and a group id. They are nullable fields
 * with plain getters and setters and no checks.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;

/**
 * Class GroupUser
 * Mapping entity GroupUser
 */
public class GroupUser extends Entity {
    private Long idUser;
    private String name;
    private Long idGroup;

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

    public Long getIdGroup() {
        return idGroup;
    }

    public void setIdGroup(Long idGroup) {
        this.idGroup = idGroup;
    }
}
