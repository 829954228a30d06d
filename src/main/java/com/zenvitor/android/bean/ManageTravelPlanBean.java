/*
 * Holds one response for a travel-plan listing: a status code, a message string, and a data
 * wrapper whose list holds one ManageTravelPlan record per plan. Every value, including counts and
 * dates, is a String, so callers parse numbers and dates themselves. Callers check
 * responseIsSuccess before reading data. The nested types are inner classes, so each record
 * belongs to an enclosing ManageTravelPlanBean instance.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class ManageTravelPlanBean {
    /**
     * responseIsSuccess compares this against a literal six-character string, so it must be
     * non-null before that call.
     */
    public String code;

    public String message;

    /**
     * Stays null until something assigns it; no code here fills it in.
     */
    public ManageTravelLeft data;

    /**
     * This is an inner (non-static) class, so creating one needs an existing ManageTravelPlanBean,
     * as in outer.new ManageTravelLeft().
     */
    public class ManageTravelLeft{
        public ArrayList<ManageTravelPlan> list;
    }

    /**
     * One plan record. The getters and setters read and write the same public fields, so both
     * access paths see the same values. going_to_province and show_hide have no accessors and are
     * reached only through the fields.
     */
    public class ManageTravelPlan{
        public String id;

        public String user_id;

        /**
         * The count fields are strings, so parse them before doing arithmetic; Integer.parseInt
         * throws on a null or non-numeric value.
         */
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

        public String going_to_city;

        public String going_to_province;

        public String going_to_country;

        public String show_hide;

        public String incomplete;

        public String getIncomplete() {
            return incomplete;
        }

        public void setIncomplete(String incomplete) {
            this.incomplete = incomplete;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getCount_op_read() {
            return count_op_read;
        }

        public void setCount_op_read(String count_op_read) {
            this.count_op_read = count_op_read;
        }

        public String getCount_all_booked() {
            return count_all_booked;
        }

        public void setCount_all_booked(String count_all_booked) {
            this.count_all_booked = count_all_booked;
        }

        public String getCount_booked() {
            return count_booked;
        }

        public void setCount_booked(String count_booked) {
            this.count_booked = count_booked;
        }

        public String getServices() {
            return services;
        }

        public void setServices(String services) {
            this.services = services;
        }

        public String getModify_date() {
            return modify_date;
        }

        public void setModify_date(String modify_date) {
            this.modify_date = modify_date;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getGuest_count() {
            return guest_count;
        }

        public void setGuest_count(String guest_count) {
            this.guest_count = guest_count;
        }

        public String getArrival_date() {
            return arrival_date;
        }

        public void setArrival_date(String arrival_date) {
            this.arrival_date = arrival_date;
        }

        public String getDeparture_date() {
            return departure_date;
        }

        public void setDeparture_date(String departure_date) {
            this.departure_date = departure_date;
        }

        public String getGoing_to_city() {
            return going_to_city;
        }

        public void setGoing_to_city(String going_to_city) {
            this.going_to_city = going_to_city;
        }

        public String getGoing_to_country() {
            return going_to_country;
        }

        public void setGoing_to_country(String going_to_country) {
            this.going_to_country = going_to_country;
        }

    }

    /**
     * Returns true only when code equals "000000" exactly: "000000" gives true, while "0", "000000
     * " and "1" give false. A null code throws NullPointerException from the equals call.
     */
    public Boolean responseIsSuccess(){
        if (code.equals("000000")){
            return true;
        } else {
            return false;
        }
    }

}
