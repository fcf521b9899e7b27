package com.beltabex.mobicomkit.api.account.register;

/**
 * Stand-in for the chat SDK's RegistrationResponse (com.beltabex.mobicomkit, not on Maven
 * Central): the outcome of a chat sign-in or push registration, with the device key it gave.
 */
public class RegistrationResponse {

    private final String deviceKey;

    public RegistrationResponse(String deviceKey) {
        this.deviceKey = deviceKey;
    }
}
