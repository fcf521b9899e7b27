/*
 * Pairs a privilege id and a name with a user id, as three nullable fields on top of Entity with
 * plain getters and setters.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;

/**
 * Class Privilege
 * Mapping entity Privilege
 */
public class Privilege extends Entity {
    private Long idPrivilege;
    private String name;
    private Long idUser;

    public Long getIdPrivilege() {
        return idPrivilege;
    }

    public void setIdPrivilege(Long idPrivilege) {
        this.idPrivilege = idPrivilege;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getIdUser() {
        return idUser;
    }

    public void setIdUser(Long idUser) {
        this.idUser = idUser;
    }
}
