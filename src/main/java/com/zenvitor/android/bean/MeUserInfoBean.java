/*
 * Carries a list of user profile records, one MeInfo each, with every attribute stored as a String
 * and no helper logic.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class MeUserInfoBean {
    public ArrayList<MeInfo> list;

    /**
     * This is an inner class, so instances are tied to an enclosing MeUserInfoBean. The image URL
     * field is spelled avartar_url, and anything that binds by field name must use that spelling.
     */
    public class MeInfo{
        public String id;
        public String member_since;
        public String last_online;
        public String country;
        public String province;
        public String city;
        public String location;
        public String email;
        public String email_flag;
        public String first_name;
        public String last_name;
        public String birthday;
        public String gender;
        public String job;
        public String company;
        public String education;
        public String interest;
        public String countries_visited;
        public String fluent_lang;
        public String about;
        public String auth_flag;
        public String actual_pic_url;
        public String avartar_url;
        public String actual_name;
        public String time_zone;


        public String is_vip;


    }
}
