package com.beltabex.mobicomkit.api.account.register;

/**
 * Stand-in for the chat SDK's RegistrationResponse (com.beltabex.mobicomkit, not on Maven
 * Central): the outcome of a chat sign-in or push registration, handed to the app's listeners.
 */
public class RegistrationResponse {
}
