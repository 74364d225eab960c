/*
 * Holds one update record with its version, a url, a creation time and content text.
 */
package com.qw1000.popular.model;

public class ModelUpdata {
    public String id = "";
    public String url = "";
    public String version = "";
    public String create_time = "";
    public String content = "";
}
