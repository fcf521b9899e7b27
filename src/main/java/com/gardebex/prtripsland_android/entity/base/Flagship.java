/*
 * Holds one flagship row, mapped by Wrapper to table base_flagship. Each field is a column after
 * the inherited id.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;

import java.util.Date;

/**
 * Class Flagship
 * Mapping entity Flagship
 */
public class Flagship extends Entity {
    /**
     * Only an ordinary column; Wrapper.save finds rows to update or delete by the inherited id,
     * not by this.
     */
    private Long idFlagship;
    private Long idUser;
    private String name;
    private String formattedAddress;
    private String placeId;
    /**
     * Stored as "yyyy-MM-dd HH:mm:ss" text; it has a setter only, so it is written but has no
     * getter here.
     */
    private Date lastUpdate;

    public Long getIdFlagship() {
        return idFlagship;
    }

    public void setIdFlagship(Long idFlagship) {
        this.idFlagship = idFlagship;
    }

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

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
