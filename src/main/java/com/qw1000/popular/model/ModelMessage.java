/*
 * Holds one message row, and warning_id refers to a warning record by its id.
 */
package com.qw1000.popular.model;

public class ModelMessage {
    public String company_id = "";
    public String created = "";
    public String id = "";
    public String type = "";
    public String title = "";
    public String content = "";
    public String warning_id = "";
}
