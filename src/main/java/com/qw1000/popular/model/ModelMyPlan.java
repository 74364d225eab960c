/*
 * Holds two counts and the list of the user's plans. Each Plans entry maps its status code to a
 * display label in the same way as ModelCompareD.
 */
package com.qw1000.popular.model;

import java.util.ArrayList;

public class ModelMyPlan {
    public int count = 0;
    public int key_count = 0;
    public ArrayList<Plans> plans = new ArrayList<>();

    public static class Plans {

        public String id = "";
        public String name = "";
        public String user_id = "";
        public String task_id = "";
        public String primary_keyword = "";
        public String else_keyword = "";
        public String type = "";
        public String status = "";
        public String created = "";
        /**
         * count is a string here, unlike the int count fields of the enclosing class.
         */
        public String count = "";
        public String getStateStr() {
            // "0", "1" and "2" map to the unreviewed, running and rejected labels; any other
            // value, including the empty default, gives the unknown label.
            switch (status) {
                case "0":
                    return "未审核";
                case "1":
                    return "执行中";
                case "2":
                    return "审核不通过";
                default:
                    return "未知状态";
            }
        }
    }
}
