/*
 * Holds one group row, mapped by Wrapper to table base_group; its member list is kept outside the
 * table.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class Group
 * Mapping entity Group
 */
public class Group extends Entity {
    private Long idGroup;
    private String name;
    /**
     * Written as "yyyy-MM-dd HH:mm:ss" text through its setter; there is no getter here.
     */
    private Date lastUpdate;
    private String channelGroup;
    private String photo;
    /**
     * Has no column. Every new instance, including each one Wrapper.list creates, starts with an
     * empty list rather than null, and keeps it until setGroupUsers replaces it.
     */
    @Ignore
    private List<GroupUser> groupUsers = new ArrayList<>();

    public Long getIdGroup() {
        return idGroup;
    }

    public void setIdGroup(Long idGroup) {
        this.idGroup = idGroup;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getChannelGroup() {
        return channelGroup;
    }

    public void setChannelGroup(String channelGroup) {
        this.channelGroup = channelGroup;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<GroupUser> getGroupUsers() {
        return groupUsers;
    }

    public void setGroupUsers(List<GroupUser> groupUsers) {
        this.groupUsers = groupUsers;
    }
}
