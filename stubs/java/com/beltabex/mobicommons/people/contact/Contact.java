package com.beltabex.mobicommons.people.contact;

import java.io.Serializable;

/**
 * Stand-in for the chat SDK's Contact (com.beltabex.mobicommons, not on Maven Central): a chat
 * user, by user id.
 */
public class Contact implements Serializable {

    private final String userId;

    public Contact(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
