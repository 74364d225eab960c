/*
 * Describes a comparison entry that names up to three plan ids and carries the matching Plans
 * list. getStateStr maps its status code to a Chinese label.
 */
package com.qw1000.popular.model;

import java.util.ArrayList;

public class ModelCompareD {
    public String plan1_id = "";
    public String plan2_id = "";
    public String plan3_id = "";
    public String company_id = "";
    public String created = "";
    public String status = "";
    public String id = "";
    public ArrayList<Plans> plans = new ArrayList<>();

    public String getStateStr() {
        // A String switch compares with equals, so a null status throws NullPointerException,
        // while any code other than "0", "1" or "2", including the empty default, falls to the
        // unknown-state label.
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

    public static class Plans {
        public String primary_keyword= "";
        public String company_id= "";
        public String created= "";
        public String else_keyword= "";
        public String name= "";
        public String task_id= "";
        public String id = "";
        public String type = "";
        public String status = "";
    }
}
