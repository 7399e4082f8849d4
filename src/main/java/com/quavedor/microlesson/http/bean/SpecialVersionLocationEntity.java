package com.quavedor.microlesson.http.bean;

/**
 * One regional version of a special: its id and the region it is for.
 */
public class SpecialVersionLocationEntity {

    private String id;
    private String location;

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }
}
