package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK (not served): names the controller an answer comes from.
 */
public class SocializeEntity {
    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
