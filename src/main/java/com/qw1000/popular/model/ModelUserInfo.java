/*
 * Holds the logged-in session as company, user and vip blocks plus token and user_session strings.
 * It extends JsonSerialize, and instance supplies a fresh empty object to that base class. User
 * derives two display facts from its string fields: whether it is a top-level account and which
 * sex label to show.
 */
package com.qw1000.popular.model;

import me.tx.speeddev.utils.JsonSerialize;

public class ModelUserInfo extends JsonSerialize<ModelUserInfo> {

    public Company company = new Company();
    public User user = new User();
    public Vip vip = new Vip();
    public String token = "";
    public String user_session = "";

    public static class Company {
        public String phone = "";
        public String vip_time = "";
        public String name = "";
        public String id = "";
        public String pwd = "";
        public String shuihao = "";
        public String address = "";
        public String contract_start = "";
        public String contract_end = "";
        public String vip = "";
        public String tel = "";
        public String email = "";
    }

    public static class User {
        public String password = "";
        public String company_id = "";
        public String phone = "";
        public String sex = "0";
        public String name = "";
        public String id = "";
        public String status = "";
        public String email = "";
        public String img = "";
        public String created = "";
        /**
         * Defaults to "0", so a User whose pid is never set counts as a father account.
         */
        public String pid = "0";

        /**
         * Returns true only when pid is exactly "0"; a null pid throws NullPointerException.
         */
        public boolean isFather() {
            return pid.equals("0");
        }

        /**
         * "0" maps to the female label, and every other value, including an empty string, maps to
         * the male label.
         */
        public String getSexStr(){
            if (sex.equals("0")) {
                return "女";
            }
            return "男";
        }
    }

    public static class Vip {
        public int key_num = 0;
        public int son_num = 0;
        public int level = 0;
        public String name = "";
    }

    @Override
    public ModelUserInfo instance() {
        return new ModelUserInfo();
    }
}
