/*
 * Content to share: image, title, brief text, link and target platform.
 */
package com.quavedor.microlesson.http.bean;

public class ShareContent {
    public String image;
    public String title;
    public String brief;
    public String link;
    public String sns_platform;
}
