/*
 * Holds one nation's id, name, photo string, search text and checked flag on top of Entity, read
 * and written through plain accessors.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;

/**
 * Class Nation
 * Mapping entity Nation; search holds comma-separated search terms, isChecked is 0 or 1
 */
public class Nation extends Entity {
    private Long idNation;
    private String name;
    private String photo;
    private String search;
    /**
     * This is a primitive int, so a new Nation starts unchecked at 0, never null. The account
     * tests check a nation by calling setIsChecked(1) and saving it with Action.Update.
     */
    private int isChecked;

    public Long getIdNation() {
        return idNation;
    }

    public void setIdNation(Long idNation) {
        this.idNation = idNation;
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

    public String getSearch() {
        return search;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }
}
