package com.quavedor.microlesson.http.bean;

public class Video {

    /** the HLS playlist of the course video */
    public String play_url;
}
