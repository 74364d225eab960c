/*
 * Groups a report's plan header with warning entries, kept as lists under string keys of the
 * warning map. Each Warning stores its counters as ints, and its get methods turn them into
 * display text, replacing any negative count with "0". Text fields default to empty strings and
 * numeric fields to zero.
 */
package com.qw1000.popular.model;

import java.util.ArrayList;
import java.util.HashMap;

public class ModelAttentionReportDetail {
    public Plan plan = new Plan();
    /**
     * Starts as an empty map rather than null, so iteration works before anything is filled in,
     * though get on a missing key still returns null.
     */
    public HashMap<String, ArrayList<Warning>> warning = new HashMap<>();

    public static class Plan {
        public String name = "";
        public String first = "";
    }

    public static class Warning {
        public int comment_num = 0;
        public String summary ="";
        public String sentiment ="";
        /**
         * Three fields share this line, and like_num and repost_num feed getLike_num and
         * getRepost_num below.
         */
        public int like_num = 0; public int repost_num = 0; public String media_sub_type ="";
        public String similar_docs_num ="";
        public String task_id ="";
        public String source ="";
        public String title ="";
        public String content ="";
        public String url ="";
        public float relevance = 0.0f;
        public String similar_docs ="";
        public String geo ="";
        public float score = 0.0f;
        public String datetime ="";
        public int read_num = 0;
        public String media_type ="";
        public String id ="";
        public String floor ="";
        public String plan_id ="";
        public String user_name  = "";
        public String country  = "";
        public String province  = "";
        public String city = "";

        /**
         * Example: read_num 120 gives "120" and read_num -1 gives "0"; zero passes the >= 0 test
         * and also prints "0".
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
