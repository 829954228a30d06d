/*
 * Holds a three-level tree: a list of MyHosterList user records, each with a profiles list of
 * MyHostProfileList entries, each of those with a gallery list of MyGallery URLs. All values are
 * strings, every nested type is an inner class, and any of the lists stays null when never
 * assigned.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class MyHosterListBean {

    public ArrayList<MyHosterList> list;

    public class MyHosterList {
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

        public String avartar_url;

        public String actual_pic_url;

        public String actual_name;

        public String auth_flag;

        public ArrayList<MyHostProfileList> profiles;
    }

    /**
     * Despite the List suffix, one instance is a single profile record; the list itself lives in
     * the profiles field.
     */
    public class MyHostProfileList {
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

        public ArrayList<MyGallery> gallery;
    }

    public class MyGallery {
        public String url;
    }
}
