/*
 * Holds a page of popular posts: a count plus the list of ModelPopularInfo entries. Each entry
 * stores its counters as ints, and its get methods turn them into text, clamping negatives to "0".
 * Entries share most fields with ModelMyStar but have no plan_name and add country, province and
 * city.
 */
package com.qw1000.popular.model;

import java.util.ArrayList;

public class ModelPopular {
    /**
     * count is stored apart from list, so nothing here ties it to list.size().
     */
    public int count = 0;
    /**
     * Starts as an empty list, so a page with no entries iterates zero times without a null check.
     */
    public ArrayList<ModelPopularInfo> list = new ArrayList<>();


    public static class ModelPopularInfo {
        public String id = "";
        public String plan_id = "";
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
        public String country = "";
        public String province = "";
        public String city = "";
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
         * Example: read_num 0 gives "0", 2048 gives "2048" and -5 gives "0".
         */
        public String getRead_num() {
            return read_num >= 0 ? read_num+"" : "0";
        }

        public String getLike_num() {
            return like_num >= 0 ? like_num+"" : "0";
        }

        public String getRepost_num() {
            return repost_num >= 0 ? repost_num +"" : "0";
        }

        public String getComment_num() {
            return comment_num >= 0 ? comment_num + "" : "0";
        }
    }

}
