/*
 * Holds one sub-account. Unlike ModelUserInfo.User, its status is an int and pid defaults to empty
 * rather than "0".
 */
package com.qw1000.popular.model;

public class ModelUserSon {
    public String id = "";
    public String name = "";
    public String phone = "";
    public String password = "";
    public String created = "";
    public String email = "";
    public String company_id = "";
    public String group_id = "";
    public int status = 0;
    public String sex = "";
    public String img = "";
    public String pid = "";
}
