/*
 * Collects everything one sync reply brings back: one list per kind of record plus a single
 * MyCity. Each list starts as an empty ArrayList, so a reader can loop over any section the reply
 * left out. The log-out test relies on this when it expects an empty getJourneys(). MyCity has no
 * such default. Setters replace the list reference outright, so passing null brings back the null
 * the defaults avoid.
 */
package com.gardebex.prtripsland_android.entity.ws;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.Friend;
import com.gardebex.prtripsland_android.entity.base.Group;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.MyCity;
import com.gardebex.prtripsland_android.entity.base.Nation;
import com.gardebex.prtripsland_android.entity.base.Note;
import com.gardebex.prtripsland_android.entity.base.Notification;
import com.gardebex.prtripsland_android.entity.base.Request;
import com.gardebex.prtripsland_android.entity.base.Tag;
import com.gardebex.prtripsland_android.entity.base.TripBuddy;
import com.gardebex.prtripsland_android.entity.base.TripTown;

import java.util.ArrayList;
import java.util.List;

/**
 * Class LastUpdate
 * Every section of a sync reply; lists start empty so a sync that stops early leaves nothing null
 */
public class LastUpdate {
    /**
     * The account tests compare getId() of an entry here with the local nation's getIdNation(), so
     * a sent nation carries its nation id in both.
     */
    private List<Nation> nations = new ArrayList<>();
    private List<Journey> journeys = new ArrayList<>();
    private List<TripTown> triptowns = new ArrayList<>();
    private List<Flagship> flagships = new ArrayList<>();
    /**
     * This is the one section that is not a list. It starts null, so callers must check it before
     * use.
     */
    private MyCity mycity;
    private List<Flag> flags = new ArrayList<>();
    private List<Tag> tags = new ArrayList<>();
    private List<Activity> activities = new ArrayList<>();
    private List<Friend> friends = new ArrayList<>();
    private List<Group> groups = new ArrayList<>();
    private List<Note> notes = new ArrayList<>();
    private List<TripBuddy> tripbuddies = new ArrayList<>();
    private List<Request> requests = new ArrayList<>();
    private List<Notification> notifications = new ArrayList<>();
    /**
     * Elements are typed only as Entity, so this section can mix kinds of records. A reader has to
     * check each element's concrete type before casting.
     */
    private List<Entity> shared = new ArrayList<>();

    /**
     * Getters hand out the live list, so adding to the returned list changes this reply object.
     */
    public List<Nation> getNations() {
        return nations;
    }

    public void setNations(List<Nation> nations) {
        this.nations = nations;
    }

    public List<Journey> getJourneys() {
        return journeys;
    }

    public void setJourneys(List<Journey> journeys) {
        this.journeys = journeys;
    }

    public List<TripTown> getTriptowns() {
        return triptowns;
    }

    public void setTriptowns(List<TripTown> triptowns) {
        this.triptowns = triptowns;
    }

    public List<Flagship> getFlagships() {
        return flagships;
    }

    public void setFlagships(List<Flagship> flagships) {
        this.flagships = flagships;
    }

    public MyCity getMycity() {
        return mycity;
    }

    public void setMycity(MyCity mycity) {
        this.mycity = mycity;
    }

    public List<Flag> getFlags() {
        return flags;
    }

    public void setFlags(List<Flag> flags) {
        this.flags = flags;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public void setActivities(List<Activity> activities) {
        this.activities = activities;
    }

    public List<Friend> getFriends() {
        return friends;
    }

    public void setFriends(List<Friend> friends) {
        this.friends = friends;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    public List<TripBuddy> getTripbuddies() {
        return tripbuddies;
    }

    public void setTripbuddies(List<TripBuddy> tripbuddies) {
        this.tripbuddies = tripbuddies;
    }

    public List<Request> getRequests() {
        return requests;
    }

    public void setRequests(List<Request> requests) {
        this.requests = requests;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    public List<Entity> getShared() {
        return shared;
    }

    /**
     * This replaces the whole shared list. A null argument makes getShared return null.
     */
    public void setShared(List<Entity> shared) {
        this.shared = shared;
    }
}
