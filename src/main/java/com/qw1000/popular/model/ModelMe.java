/*
 * Summarizes the profile page as four int counters plus the user, and reuses ModelUserInfo.User
 * for the user.
 */
package com.qw1000.popular.model;

public class ModelMe {
    public int jingpin_num = 0;
    public int dianshang_num = 0;
    public int task_num = 0;
    public int shijian_num = 0;
    public ModelUserInfo.User user = new ModelUserInfo.User();
}
