package com.quavedor.microlesson;

import com.quavedor.microlesson.http.Constants;

import java.net.URI;

public class Configs {

    /**
     * The lottery page, on the API server's host.
     */
    public static final String URL_LOTTERY = URI.create(Constants.getServerUrl()).resolve("/lottery/").toString();
}
