package com.beltabex.mobicomkit.api.account.user;

/**
 * Stand-in for the chat SDK's User (com.beltabex.mobicomkit, not on Maven Central): who signs in
 * to chat.
 */
public class User {

    public enum AuthenticationType {
        BELTABEX((short) 1);

        private final Short value;

        AuthenticationType(Short value) {
            this.value = value;
        }

        public Short getValue() {
            return value;
        }
    }

    private String userId;
    private String displayName;
    private String email;
    private String password;
    private String imageLink;
    private Short authenticationTypeId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setAuthenticationTypeId(Short authenticationTypeId) {
        this.authenticationTypeId = authenticationTypeId;
    }
}
