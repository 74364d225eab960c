/*
 * Holds one attention report listing, with its warning and plan names and a from/to range.
 */
package com.qw1000.popular.model;

public class ModelMyAttentionReport {
    public String id = "";
    public String warning_name = "";
    public String warning_id = "";
    public String plan_name = "";
    public String from = "";
    public String to = "";
}
