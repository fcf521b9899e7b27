/*
 * Carries a picked city's name, place id and formatted address to the server. The sign-in test
 * builds one for Rome and later finds its formatted address stored on a flagship.
 */
package com.gardebex.prtripsland_android.entity.ws;

/**
 * Class City
 * A city sent to the server as JSON
 */
public class City {
    private String name;
    private String placeId;
    private String formattedAddress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }
}
