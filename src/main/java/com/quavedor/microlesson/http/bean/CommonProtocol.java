/*
 * Generic server reply carrying code, message and the data member as raw text in info. build makes
 * one that carries only a message, with code left at 0.
 */
package com.quavedor.microlesson.http.bean;

public class CommonProtocol {

    public int code;
    public String message;
    public String info;

    public static CommonProtocol build(String message) {
        CommonProtocol protocol = new CommonProtocol();
        protocol.message = message;
        return protocol;
    }
}
