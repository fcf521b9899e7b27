/*
 * Pairs an image string with an idShared value through plain getters and setters; both start null.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;

/**
 * Class Images
 * Mapping entity Images
 */
public class Images extends Entity {


    private Long idShared;

    private String image;

    public Long getIdShared() {
        return idShared;
    }

    public void setIdShared(Long idShared) {
        this.idShared = idShared;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
