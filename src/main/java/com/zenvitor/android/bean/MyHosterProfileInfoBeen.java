/*
 * Holds a list of detailed host profile records. Each combines profile fields, user_* fields for
 * the owning user, and three nested lists: gallery image URLs, reviews and travel_bills. Every
 * value is a String and each nested type is an inner class, so records belong to an enclosing
 * MyHosterProfileInfoBeen; nothing here computes or validates anything.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class MyHosterProfileInfoBeen {
    public ArrayList<MyHosterProfileInfo> list;

    public class MyHosterProfileInfo{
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

        /**
         * Accommodation, types, favourites and service are each one string; any list structure
         * inside them is not split here.
         */
        public String host_accommodation;

        public String host_types;

        public String host_favourates;

        public String service;

        public String address;

        public String phone;

        public String user_member_since;

        public String user_last_online;

        public String user_country;

        public String user_city;

        public String user_location;

        public String user_email;

        public String user_email_flag;

        public String user_first_name;

        public String user_last_name;

        public String user_birthday;

        public String user_gender;

        public String user_job;

        public String user_company;

        public String user_education;

        public String user_interest;

        public String user_about;

        public String user_time_zone;

        public String user_avartar_url;

        public String user_auth_flag;

        /**
         * The element type is this file's MyHosterProfile, which holds only a url. It differs from
         * MyHosterProfileList.MyHosterProfile despite the shared simple name, so imports must pick
         * the right outer class.
         */
        public ArrayList<MyHosterProfile> gallery;

        public ArrayList<MyHosterReviews> reviews;

        public ArrayList<MyHosterBills> travel_bills;

    }

    public class MyHosterProfile{
        public String url;
    }

    /**
     * One review entry. traveler_user_id, hoster_user_id, by_user_id and user_id are separate
     * fields, and this class does not fix which of them the user_* block describes.
     */
    public class MyHosterReviews{
        public String id;

        public String travel_id;

        public String host_id;

        public String traveler_user_id;

        public String hoster_user_id;

        /**
         * review_flag is a free string with no values defined here.
         */
        public String review_flag;

        public String review_message;

        public String date_time;

        public String by_user_id;

        public String user_id;

        public String user_member_since;

        public String user_last_online;

        public String user_country;

        public String user_province;

        public String user_city;

        public String user_location;

        public String user_first_name;

        public String user_last_name;

        public String user_birthday;

        public String user_gender;

        public String user_actual_name;

        public String user_actual_pic_url;

        public String user_time_zone;

        public String user_education;

        public String user_job;

        public String user_avartar_url;

    }

    /**
     * One bill entry, whose status and bill_status are stored as separate fields; req_direct is
     * likewise a plain string.
     */
    public class MyHosterBills{
        public String id;

        public String host_id;

        public String guest_count;

        public String departure_date;

        public String arrival_date;

        public String travel_id;

        public String modify_date;

        public String status;

        public String going_to_country;

        public String going_to_city;

        public String bill_status;

        public String message;

        public String req_direct;

        public String user_id;

        public String user_member_since;

        public String user_last_online;

        public String user_country;

        public String user_location;

        public String user_first_name;

        public String user_last_name;

        public String user_birthday;

        public String user_gender;

        public String user_time_zone;

        public String user_avartar_url;

        public String user_auth_flag;

    }
}
