/*
 * Gathers the values a sign-in or sign-up request needs: credentials, a display name, the device's
 * type and token, an auth string and a photo. Every field is a plain reference with a matching
 * getter and setter and no checks.
 */
package com.gardebex.prtripsland_android.entity.ws;

import java.io.File;

/**
 * Class User
 * Sign-in and sign-up data sent to the server
 */
public class User {
    private String auth;
    private String username;
    private String name;
    private String password;
    private String typeDevice;
    private String tokenDevice;
    /**
     * Held as a java.io.File rather than a String, unlike FriendWS's photo.
     */
    private File photo;

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTypeDevice() {
        return typeDevice;
    }

    public void setTypeDevice(String typeDevice) {
        this.typeDevice = typeDevice;
    }

    public String getTokenDevice() {
        return tokenDevice;
    }

    public void setTokenDevice(String tokenDevice) {
        this.tokenDevice = tokenDevice;
    }

    public File getPhoto() {
        return photo;
    }

    public void setPhoto(File photo) {
        this.photo = photo;
    }
}
