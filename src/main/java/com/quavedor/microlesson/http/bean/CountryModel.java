package com.quavedor.microlesson.http.bean;

/**
 * A county of a city.
 */
public class CountryModel {

    private String county;

    public void setCounty(String county) {
        this.county = county;
    }
}
