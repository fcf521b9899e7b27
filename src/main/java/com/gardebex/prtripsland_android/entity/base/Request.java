/*
 * Holds a request passed between two users: receiver and sender ids and names, a type and a status
 * as free strings, a data reference and a removal flag. Alongside these sit five @Ignore-tagged
 * objects: the two users as GardeBexUser and three shared items, a note, an activity and a
 * location. Each object is filled only by its own setter, so the caller keeps ids, names and
 * objects in step.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;

import java.util.Date;

/**
 * Class Request
 * Mapping request entity
 */
public class Request extends Entity {

    private Long idRequest;
    private Long idUserReceiver;
    /**
     * Stored as its own string next to the id; setting idUserReceiver or userReceiver leaves it
     * untouched, and the same holds for the sender name.
     */
    private String nameUserReceiver;
    private Long idUserSender;
    private String nameUserSender;
    /**
     * type and status are unchecked strings; no set of allowed values is enforced here.
     */
    private String type;
    private String status;
    private Boolean isRemoved;
    /**
     * Transient, unlike every other field in this class.
     */
    private transient Date lastUpdate;
    /**
     * A String rather than a Long like the other ids; it holds whatever text the caller sets, with
     * no format check.
     */
    private String idData;

    @Ignore
    private GardeBexUser userReceiver;

    @Ignore
    private GardeBexUser userSender;

    /**
     * Each of the three shared-item fields is independent; nothing stops several being set at once
     * or all staying null.
     */
    @Ignore
    private SharedNote sharedNote;
    @Ignore
    private SharedActivity sharedActivity;

    @Ignore
    private SharedLocation sharedLocation;

    public Long getIdRequest() {
        return idRequest;
    }

    public void setIdRequest(Long idRequest) {
        this.idRequest = idRequest;
    }

    public Long getIdUserReceiver() {
        return idUserReceiver;
    }

    public void setIdUserReceiver(Long idUserReceiver) {
        this.idUserReceiver = idUserReceiver;
    }

    public String getNameUserReceiver() {
        return nameUserReceiver;
    }

    public void setNameUserReceiver(String nameUserReceiver) {
        this.nameUserReceiver = nameUserReceiver;
    }

    public Long getIdUserSender() {
        return idUserSender;
    }

    public void setIdUserSender(Long idUserSender) {
        this.idUserSender = idUserSender;
    }

    public String getNameUserSender() {
        return nameUserSender;
    }

    public void setNameUserSender(String nameUserSender) {
        this.nameUserSender = nameUserSender;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public GardeBexUser getUserReceiver() {
        return userReceiver;
    }

    public void setUserReceiver(GardeBexUser userReceiver) {
        this.userReceiver = userReceiver;
    }

    public GardeBexUser getUserSender() {
        return userSender;
    }

    public void setUserSender(GardeBexUser userSender) {
        this.userSender = userSender;
    }

    public String getIdData() {
        return idData;
    }

    public void setIdData(String idData) {
        this.idData = idData;
    }

    public SharedNote getSharedNote() {
        return sharedNote;
    }

    public void setSharedNote(SharedNote sharedNote) {
        this.sharedNote = sharedNote;
    }

    public SharedActivity getSharedActivity() {
        return sharedActivity;
    }

    public void setSharedActivity(SharedActivity sharedActivity) {
        this.sharedActivity = sharedActivity;
    }

    public SharedLocation getSharedLocation() {
        return sharedLocation;
    }

    public void setSharedLocation(SharedLocation sharedLocation) {
        this.sharedLocation = sharedLocation;
    }

}
