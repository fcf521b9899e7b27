/*
 * Holds a flag's own values, such as title, photo, description, link, city and flagship id, plus
 * two linked objects, a Flagship and a Tag, that carry the @Ignore marker to set them apart from
 * those values. No constructor fills anything, so every field starts null and is set through its
 * setter.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;

import java.util.Date;

/**
 * Class Flag
 * Mapping flag entity.
 */
public class Flag extends Entity {
    private Long idFlag;

    private String title;
    private String photo;
    private String descriptionFlag;
    private String url;
    /**
     * Raw id of the flagship; the flagship field below holds the loaded object, and nothing here
     * keeps the two in step.
     */
    private Long idFlagship;
    private String city;
    /**
     * Declared transient, so Java serialization and any mapper that honours the modifier skip it,
     * unlike isRemoved.
     */
    private transient Date lastUpdate;
    /**
     * Boxed Boolean: null when never set, which differs from false.
     */
    private Boolean isRemoved;

    @Ignore
    private Flagship flagship;

    @Ignore
    private Tag tag;

    public Long getIdFlag() {
        return idFlag;
    }

    public void setIdFlag(Long idFlag) {
        this.idFlag = idFlag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDescriptionFlag() {
        return descriptionFlag;
    }

    public void setDescriptionFlag(String descriptionFlag) {
        this.descriptionFlag = descriptionFlag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getIdFlagship() {
        return idFlagship;
    }

    public void setIdFlagship(Long idFlagship) {
        this.idFlagship = idFlagship;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public Flagship getFlagship() {
        return flagship;
    }

    public void setFlagship(Flagship flagship) {
        this.flagship = flagship;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
