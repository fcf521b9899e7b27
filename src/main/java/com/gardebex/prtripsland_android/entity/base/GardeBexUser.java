package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;

/**
 * Class GardeBexUser
 * Mapping entity of the signed-in user; field names are the keys of the server's user JSON
 */
public class GardeBexUser extends Entity {
    private Long idUser;
    private String apiKey;
    private String name;
    private String email;
    private String photo;

    public Long getIdUser() {
        return idUser;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
