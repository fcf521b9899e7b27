/*
 * Holds a notification's text, read state, request id and sender id, with linked Request and
 * Friend objects tagged @Ignore that sit beside the idRequest and idUserFrom values.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;

import java.util.Date;

/**
 * Class Notification
 * Mapping notification entity.
 */
public class Notification extends Entity {
    /**
     * Filled only through setRequest; nothing here derives it from idRequest.
     */
    @Ignore
    private Request request;
    private Long idNotification;
    private String text;
    /**
     * Read state is kept as a String, not a Boolean, so callers compare text values rather than
     * test true or false.
     */
    private String isRead;
    private Long idRequest;
    private Long idUserFrom;
    private Date lastUpdate;
    /**
     * Boxed Boolean, null until setIsRemoved is called.
     */
    private Boolean isRemoved;
    @Ignore
    private Friend friend;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public Long getIdNotification() {
        return idNotification;
    }

    public void setIdNotification(Long idNotification) {
        this.idNotification = idNotification;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String read) {
        isRead = read;
    }

    public Long getIdRequest() {
        return idRequest;
    }

    public void setIdRequest(Long idRequest) {
        this.idRequest = idRequest;
    }

    public Long getIdUserFrom() {
        return idUserFrom;
    }

    public void setIdUserFrom(Long idUserFrom) {
        this.idUserFrom = idUserFrom;
    }

    public Boolean getIsRemoved() {
        return isRemoved;
    }

    public void setIsRemoved(Boolean removed) {
        isRemoved = removed;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }
}
