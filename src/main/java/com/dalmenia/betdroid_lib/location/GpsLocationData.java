/*
 * Mutable holder of one resolved address: city, state, country, postal code, a place name and a
 * county code. Each field is written through its own setter, with no validation or defaults, so a
 * field that was never set holds null.
 */
package com.dalmenia.betdroid_lib.location;

/**
 * The address LocationFetchService found for the device's location.
 */
public class GpsLocationData {
    private String city;
    private String state;
    private String country;
    private String postalCode;
    private String knownName;
    private String countyCode;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getKnownName() {
        return knownName;
    }

    public void setKnownName(String knownName) {
        this.knownName = knownName;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }
}
