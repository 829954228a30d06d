/*
 * Holds a list of travel-plan records with the same string fields as ManageTravelPlan, minus
 * going_to_province and show_hide, but with no status envelope and no accessors.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class MoreTravelPlanBean {
    public ArrayList<MoreTravelPlan> list;

    public class MoreTravelPlan{
        public String id;
        public String user_id;
        public String count_op_read;
        public String count_booked;
        public String count_all_booked;
        public String modify_date;
        public String status;
        public String message;
        public String services;
        public String guest_count;
        public String arrival_date;
        public String departure_date;
        public String going_to_country;
        public String going_to_city;
        public String incomplete;
    }

}
