/*
 * Holds one downloadable app's identity, texts, download links, images, version and size.
 * version_code and size are kept as strings, not numbers.
 */
package com.quavedor.microlesson.http.bean;

public class ApkInfo {

    public String id;
    public String name;
    public String title;
    public String brief;
    public String download_url;
    public String download_link;
    public String icon;
    public String banner;
    public String message;
    public String promotion_url;
    public String version_code;
    public String version_name;
    public String size;
}
