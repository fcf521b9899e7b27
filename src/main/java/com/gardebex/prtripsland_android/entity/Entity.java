package com.gardebex.prtripsland_android.entity;

import com.gardebex.prtripsland_android.entity.anotation.Ignore;
import com.gardebex.prtripsland_android.entity.anotation.Key;

import java.io.Serializable;

/**
 * Class Entity
 * Base of every mapped entity: id is the row key of its table, action tells Wrapper.save what to do.
 */
public class Entity implements Serializable {

    /**
     * 0 means "not found" to the callers of Wrapper.get.
     */
    @Key
    private Long id = 0L;

    @Ignore
    private Action action = Action.None;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
