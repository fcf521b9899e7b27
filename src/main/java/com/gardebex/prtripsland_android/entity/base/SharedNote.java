/*
 * Holds a note passed between two users: sender and receiver ids, a type, title, text and
 * last-update date, plus a list of Images. The sender, receiver and date have setters only.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class SharedNote
 * Mapping entity SharedNote
 */
public class SharedNote extends Entity {
    private Long idShared;
    private Long idUserSender;
    private Long idUserReceiver;
    private String type;
    private String title;
    private String descriptionText;
    private Date lastUpdate;
    @Ignore
    private List<Images> images = new ArrayList<>();

    public Long getIdShared() {
        return idShared;
    }

    public void setIdShared(Long idShared) {
        this.idShared = idShared;
    }

    public void setIdUserSender(Long idUserSender) {
        this.idUserSender = idUserSender;
    }

    public void setIdUserReceiver(Long idUserReceiver) {
        this.idUserReceiver = idUserReceiver;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public List<Images> getImages() {
        return images;
    }

    /**
     * This stores the caller's list reference itself, so later changes to that list show through
     * getImages.
     */
    public void setImages(List<Images> images) {
        this.images = images;
    }
}
