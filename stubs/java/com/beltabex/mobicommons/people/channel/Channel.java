package com.beltabex.mobicommons.people.channel;

import java.io.Serializable;

/**
 * Stand-in for the chat SDK's Channel (com.beltabex.mobicommons, not on Maven Central): a group
 * chat, by its channel key and the app's own group id (clientGroupId).
 */
public class Channel implements Serializable {

    private final Integer key;
    private final String clientGroupId;

    public Channel(Integer key, String clientGroupId) {
        this.key = key;
        this.clientGroupId = clientGroupId;
    }

    public Integer getKey() {
        return key;
    }

    public String getClientGroupId() {
        return clientGroupId;
    }
}
