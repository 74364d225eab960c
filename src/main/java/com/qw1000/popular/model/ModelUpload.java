/*
 * Holds an upload reply: status, message and a nested Data whose url carries the result.
 */
package com.qw1000.popular.model;

public class ModelUpload {
    public String status = "";
    public String msg = "";
    public Data data = new Data();

    public static class Data {
        public String url = "";
    }
}
