/*
 * Holds fixed app-wide constants; here only the lottery page address.
 */
package com.quavedor.microlesson;

public class Configs {

    /**
     * The lottery page.
     */
    public static final String URL_LOTTERY = "http://activity.lessons.example/lottery/";
}
