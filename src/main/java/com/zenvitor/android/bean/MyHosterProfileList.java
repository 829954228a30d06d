/*
 * Holds a list of MyInfoList user records. Each has a profiles list of MyHosterProfile entries,
 * which in turn carry a gallery list of MyHosterGallery URLs; all values are strings and nothing
 * is computed.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class MyHosterProfileList {
    public ArrayList<MyInfoList> list;

    public class MyInfoList{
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

        public String about;


        public String time_zone;

        /**
         * Named avartar here, unlike avartar_url in the other user beans, so binding by field name
         * expects a different key for this class.
         */
        public String avartar;

        public String actual_pic_url;

        public String actual_name;

        public String auth_flag;

        public ArrayList<MyHosterProfile> profiles;


    }

    /**
     * Shares its simple name with MyHosterProfileInfoBeen.MyHosterProfile, but holds profile
     * fields rather than only a url.
     */
    public class MyHosterProfile{
        public String id;

        public String user_id;

        public String modify_date;

        public String status;

        public String message;

        public String guest_count;

        public String start_date;

        public String end_date;

        public String host_city;

        public String host_country;

        public String gender;

        public String service;

        public ArrayList<MyHosterGallery> gallery;
    }

    public class MyHosterGallery{
        public String url;
    }
}
