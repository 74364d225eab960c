/*
 * Holds one starred post, with counters stored as ints and get methods that render them as text
 * for display. Scores are floats, and most other fields are strings that default to empty.
 */
package com.qw1000.popular.model;

public class ModelMyStar {
    public String id = "";
    public String plan_id = "";
    public String plan_name = "";
    public String username = "";
    public String similar_docs_num = "";
    public String sentiment = "";
    public String task_id = "";
    public String title = "";
    public String url = "";
    public int collect = 0;
    public String datetime = "";
    public String summary = "";
    public String content = "";
    public String source = "";
    public float score = 0.0f;
    public float relevance = 0.0f;
    public int read_num = 0;
    public int like_num = 0;
    public int repost_num = 0;
    public int comment_num = 0;
    public String floor = "";
    public String original_source = "";
    public String author_id = "";
    public String media_type = "";
    public String similar_docs = "";
    public String geo = "";
    public String media_sub_type = "";

    /**
     * Negative counts render as "0", so -1 shows as zero, while 35 shows as "35".
     */
    public String getRead_num() {
        return read_num >= 0 ? read_num+"" : "0";
    }

    public String getLike_num() {
        return like_num >= 0 ? like_num+"" : "0";
    }

    /**
     * Follows the same rule as getRead_num; string concatenation does the int-to-text conversion.
     */
    public String getRepost_num() {
        return repost_num >= 0 ? repost_num +"" : "0";
    }

    public String getComment_num() {
        return comment_num >= 0 ? comment_num + "" : "0";
    }
}
