/*
 * Holds a list of hosting records, each with its own gallery list of image URL entries; all values
 * are strings and nothing is computed here.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class MoreHostingBean {
    public ArrayList<MoreHostingInfo> list;

    public class MoreHostingInfo{

        public String id;
        public String user_id;
        public String count_op_read;
        public String count_booked;
        public String count_all_booked;
        public String modify_date;
        public String status;
        public String show_hide;
        public String message;
        public String services;
        public String guest_count;
        public String start_date;
        public String end_date;
        public String host_city;
        public String host_province;
        public String host_country;
        public String gender;
        public String address;
        public String phone;
        public String property_name;
        public String incomplete;
        /**
         * Stays null if never assigned; each GalleryHosting entry holds only a url string.
         */
        public ArrayList<GalleryHosting> gallery;

    }

    public class GalleryHosting{
        public String url;
    }
}
