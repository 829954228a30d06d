/*
 * Holds one response envelope in which code and message give the outcome and data.list carries one
 * MyAllTravelPending record per entry. Each record pairs plan fields (dates, guest count,
 * destination) with parallel hoster_* and traveler_* groups, review text with time and read
 * markers for each side, bill fields, and a bill_op list of BillOpInfo operations. Callers check
 * responseIsSuccess before reading data. All nested types are inner classes tied to an enclosing
 * instance, and every value is a String.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class MyAllTravelPendingBean {
    /**
     * Must be non-null before responseIsSuccess is called.
     */
    public String code;
    /**
     * This message travels with code, but responseIsSuccess ignores it.
     */
    public String message;
    /**
     * A successful code does not guarantee that data or data.list is non-null, and nothing here
     * checks either one.
     */
    public ManageTravelRight data;


    /**
     * Returns true only when code is exactly "000000": "000000" gives true and "00000" gives
     * false. A null code throws NullPointerException. The result is a boxed Boolean, which
     * auto-unboxes in an if condition.
     */
    public Boolean responseIsSuccess(){
        if (code.equals("000000")){
            return true;
        } else {
            return false;
        }
    }
    /**
     * An inner wrapper holding the record list. It is a distinct type from
     * ManageTravelPlanBean.ManageTravelLeft, even though both only wrap a list.
     */
    public class ManageTravelRight{
        public ArrayList<MyAllTravelPending> list;
    }

    /**
     * One record. Both a hoster_* and a traveler_* version exist for country, city, user location,
     * user country, birthday, gender, auth flag, last online, first and last name, avatar URL and
     * user id, so pick the prefix for the side being shown; only the hoster side has address and
     * phone.
     */
    public class MyAllTravelPending{
        public String id;
        /**
         * host_id, travel_id, hoster_user_id and traveler_user_id are separate fields, and nothing
         * here links them or checks them against each other.
         */
        public String host_id;
        public String travel_id;
        public String guest_count;
        public String departure_date;
        public String arrival_date;
        /**
         * A free-form string; this class defines no values for it and checks none.
         */
        public String flag;
        public String going_to_country;
        public String going_to_city;
        /**
         * Each side's review has matching _time and _read strings, set independently, so a review
         * can be present while its time or read marker is null.
         */
        public String host_review;
        public String host_review_time;
        public String host_review_read;
        public String travel_review;
        public String travel_review_time;
        public String travel_review_read;
        /**
         * hoster_country/hoster_city and hoster_user_country/hoster_user_location are distinct
         * fields, and nothing here derives one pair from the other.
         */
        public String hoster_address;
        public String hoster_phone;
        public String hoster_country;
        public String hoster_city;
        public String hoster_user_location;
        public String hoster_user_country;
        public String hoster_birthday;
        public String hoster_gender;
        public String hoster_auth_flag;
        public String hoster_last_online;
        public String hoster_first_name;
        public String hoster_last_name;
        public String hoster_avartar_url;
        public String hoster_user_id;
        public String traveler_country;
        public String traveler_city;
        public String traveler_user_location;
        public String traveler_user_country;
        public String traveler_birthday;
        public String traveler_gender;
        public String traveler_auth_flag;
        public String traveler_last_online;
        public String traveler_first_name;
        public String traveler_last_name;
        public String traveler_avartar_url;
        public String traveler_user_id;
        /**
         * The bill fields are strings; bill_op below holds the individual bill operations.
         */
        public String bill_services;
        public String bill_status;

        /**
         * VIP markers for each side, reachable through both the public fields and the accessors
         * below.
         */
        public String traveler_user_is_vip;
        public String hoster_user_is_vip;

        /**
         * Visibility, suspension, restriction and profile-type strings come in hoster_* and
         * traveler_* sets. The hoster set has accessors for all but profiletype, and the traveler
         * set is reached only through the public fields.
         */
        public String hoster_show_hide;

        public String hoster_user_susp;

        public String hoster_user_suspsrv;

        public String hoster_user_restrictions;

        public String hoster_user_show_hide;

        public String hoster_user_profiletype;

        public String traveler_show_hide;

        public String traveler_user_susp;

        public String traveler_user_suspsrv;

        public String traveler_user_restrictions;

        public String traveler_user_show_hide;

        public String traveler_user_profiletype;

        /**
         * Stays null when never assigned, so check for null before iterating; the entries are
         * BillOpInfo records.
         */
        public ArrayList<BillOpInfo> bill_op;


        /**
         * The accessors read and write the public fields directly with no conversion or
         * validation, so null and empty strings pass through unchanged.
         */
        public String getTraveler_user_is_vip() {
            return traveler_user_is_vip;
        }

        public void setTraveler_user_is_vip(String traveler_user_is_vip) {
            this.traveler_user_is_vip = traveler_user_is_vip;
        }

        public String getHoster_user_is_vip() {
            return hoster_user_is_vip;
        }

        public void setHoster_user_is_vip(String hoster_user_is_vip) {
            this.hoster_user_is_vip = hoster_user_is_vip;
        }



        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getHost_id() {
            return host_id;
        }

        public void setHost_id(String host_id) {
            this.host_id = host_id;
        }

        public String getTravel_id() {
            return travel_id;
        }

        public void setTravel_id(String travel_id) {
            this.travel_id = travel_id;
        }

        /**
         * The guest count is a string, so parse it before comparing or summing; a non-numeric
         * value makes Integer.parseInt throw NumberFormatException.
         */
        public String getGuest_count() {
            return guest_count;
        }

        public void setGuest_count(String guest_count) {
            this.guest_count = guest_count;
        }

        /**
         * Dates are plain strings; this class does no parsing, no ordering check and no comparison
         * between departure_date and arrival_date.
         */
        public String getDeparture_date() {
            return departure_date;
        }

        public void setDeparture_date(String departure_date) {
            this.departure_date = departure_date;
        }

        public String getArrival_date() {
            return arrival_date;
        }

        public void setArrival_date(String arrival_date) {
            this.arrival_date = arrival_date;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getGoing_to_country() {
            return going_to_country;
        }

        public void setGoing_to_country(String going_to_country) {
            this.going_to_country = going_to_country;
        }

        public String getGoing_to_city() {
            return going_to_city;
        }

        public void setGoing_to_city(String going_to_city) {
            this.going_to_city = going_to_city;
        }

        /**
         * The setter stores whatever string it receives, so an empty review and a null review stay
         * distinguishable.
         */
        public String getHost_review()
        {
            return host_review;
        }

        public void setHost_review(String host_review)
        {
            this.host_review = host_review;
        }

        public String getHost_review_time() {
            return host_review_time;
        }

        public void setHost_review_time(String host_review_time) {
            this.host_review_time = host_review_time;
        }

        /**
         * Read markers are strings, so compare them with equals rather than treating them as
         * booleans.
         */
        public String getHost_review_read()
        {
            return host_review_read;
        }

        public void setHost_review_read(String host_review_read) {
            this.host_review_read = host_review_read;
        }

        public String getTravel_review()
        {
            return travel_review;
        }

        public void setTravel_review(String travel_review) {
            this.travel_review = travel_review;
        }

        public String getTravel_review_time() {
            return travel_review_time;
        }

        public void setTravel_review_time(String travel_review_time) {
            this.travel_review_time = travel_review_time;
        }

        public String getTravel_review_read()
        {
            return travel_review_read;
        }

        public void setTravel_review_read(String travel_review_read) {
            this.travel_review_read = travel_review_read;
        }

        public String getHoster_address() {
            return hoster_address;
        }

        public void setHoster_address(String hoster_address) {
            this.hoster_address = hoster_address;
        }

        /**
         * Returns the stored phone string unchanged, with no formatting applied.
         */
        public String getHoster_phone() {
            return hoster_phone;
        }

        public void setHoster_phone(String hoster_phone) {
            this.hoster_phone = hoster_phone;
        }

        public String getHoster_country() {
            return hoster_country;
        }

        public void setHoster_country(String hoster_country) {
            this.hoster_country = hoster_country;
        }

        public String getHoster_city() {
            return hoster_city;
        }

        public void setHoster_city(String hoster_city) {
            this.hoster_city = hoster_city;
        }

        public String getHoster_user_location() {
            return hoster_user_location;
        }

        public void setHoster_user_location(String hoster_user_location) {
            this.hoster_user_location = hoster_user_location;
        }

        public String getHoster_user_country() {
            return hoster_user_country;
        }

        public void setHoster_user_country(String hoster_user_country) {
            this.hoster_user_country = hoster_user_country;
        }

        public String getHoster_birthday() {
            return hoster_birthday;
        }

        public void setHoster_birthday(String hoster_birthday) {
            this.hoster_birthday = hoster_birthday;
        }

        public String getHoster_gender() {
            return hoster_gender;
        }

        public void setHoster_gender(String hoster_gender) {
            this.hoster_gender = hoster_gender;
        }

        public String getHoster_auth_flag() {
            return hoster_auth_flag;
        }

        public void setHoster_auth_flag(String hoster_auth_flag) {
            this.hoster_auth_flag = hoster_auth_flag;
        }

        public String getHoster_last_online() {
            return hoster_last_online;
        }

        public void setHoster_last_online(String hoster_last_online) {
            this.hoster_last_online = hoster_last_online;
        }

        public String getHoster_first_name() {
            return hoster_first_name;
        }

        public void setHoster_first_name(String hoster_first_name) {
            this.hoster_first_name = hoster_first_name;
        }

        public String getHoster_last_name() {
            return hoster_last_name;
        }

        public void setHoster_last_name(String hoster_last_name) {
            this.hoster_last_name = hoster_last_name;
        }

        public String getHoster_avartar_url() {
            return hoster_avartar_url;
        }

        public void setHoster_avartar_url(String hoster_avartar_url) {
            this.hoster_avartar_url = hoster_avartar_url;
        }

        /**
         * Returns hoster_user_id, which is a separate field from host_id; nothing here shows that
         * the two hold the same value.
         */
        public String getHoster_user_id() {
            return hoster_user_id;
        }

        public void setHoster_user_id(String hoster_user_id) {
            this.hoster_user_id = hoster_user_id;
        }

        public String getTraveler_country() {
            return traveler_country;
        }

        public void setTraveler_country(String traveler_country) {
            this.traveler_country = traveler_country;
        }

        public String getTraveler_city() {
            return traveler_city;
        }

        public void setTraveler_city(String traveler_city) {
            this.traveler_city = traveler_city;
        }

        public String getTraveler_user_location() {
            return traveler_user_location;
        }

        public void setTraveler_user_location(String traveler_user_location) {
            this.traveler_user_location = traveler_user_location;
        }

        public String getTraveler_user_country() {
            return traveler_user_country;
        }

        public void setTraveler_user_country(String traveler_user_country) {
            this.traveler_user_country = traveler_user_country;
        }

        public String getTraveler_birthday() {
            return traveler_birthday;
        }

        public void setTraveler_birthday(String traveler_birthday) {
            this.traveler_birthday = traveler_birthday;
        }

        public String getTraveler_gender() {
            return traveler_gender;
        }

        public void setTraveler_gender(String traveler_gender) {
            this.traveler_gender = traveler_gender;
        }

        public String getTraveler_auth_flag() {
            return traveler_auth_flag;
        }

        public void setTraveler_auth_flag(String traveler_auth_flag) {
            this.traveler_auth_flag = traveler_auth_flag;
        }

        public String getTraveler_last_online() {
            return traveler_last_online;
        }

        public void setTraveler_last_online(String traveler_last_online) {
            this.traveler_last_online = traveler_last_online;
        }

        public String getTraveler_first_name() {
            return traveler_first_name;
        }

        public void setTraveler_first_name(String traveler_first_name) {
            this.traveler_first_name = traveler_first_name;
        }

        public String getTraveler_last_name() {
            return traveler_last_name;
        }

        public void setTraveler_last_name(String traveler_last_name) {
            this.traveler_last_name = traveler_last_name;
        }

        public String getTraveler_avartar_url() {
            return traveler_avartar_url;
        }

        public void setTraveler_avartar_url(String traveler_avartar_url) {
            this.traveler_avartar_url = traveler_avartar_url;
        }

        /**
         * The traveler-side counterpart of getHoster_user_id, also separate from travel_id.
         */
        public String getTraveler_user_id() {
            return traveler_user_id;
        }

        public void setTraveler_user_id(String traveler_user_id) {
            this.traveler_user_id = traveler_user_id;
        }

        public String getBill_services() {
            return bill_services;
        }

        public void setBill_services(String bill_services) {
            this.bill_services = bill_services;
        }

        public String getBill_status() {
            return bill_status;
        }

        public void setBill_status(String bill_status) {
            this.bill_status = bill_status;
        }

        /**
         * Returns the stored list itself, not a copy, so adding or removing entries through the
         * result changes this record.
         */
        public ArrayList<BillOpInfo> getBill_op() {
            return bill_op;
        }

        /**
         * Stores the caller's list reference directly, so later changes the caller makes to that
         * list show up here; passing null clears it.
         */
        public void setBill_op(ArrayList<BillOpInfo> bill_op) {
            this.bill_op = bill_op;
        }

        /**
         * hoster_user_show_hide and hoster_show_hide are two distinct fields with separate
         * accessors, so setting one leaves the other unchanged.
         */
        public String getHoster_user_show_hide() {
            return hoster_user_show_hide;
        }

        public void setHoster_user_show_hide(String hoster_user_show_hide) {
            this.hoster_user_show_hide = hoster_user_show_hide;
        }

        public String getHoster_show_hide() {
            return hoster_show_hide;
        }

        public void setHoster_show_hide(String hoster_show_hide) {
            this.hoster_show_hide = hoster_show_hide;
        }

        /**
         * The restriction value is kept as one string, and any structure inside it is not parsed
         * here.
         */
        public String getHoster_user_restrictions() {
            return hoster_user_restrictions;
        }

        public void setHoster_user_restrictions(String hoster_user_restrictions) {
            this.hoster_user_restrictions = hoster_user_restrictions;
        }

        /**
         * hoster_user_susp and hoster_user_suspsrv are separate strings with separate accessors.
         */
        public String getHoster_user_susp() {
            return hoster_user_susp;
        }

        public void setHoster_user_susp(String hoster_user_susp) {
            this.hoster_user_susp = hoster_user_susp;
        }

        public String getHoster_user_suspsrv() {
            return hoster_user_suspsrv;
        }

        public void setHoster_user_suspsrv(String hoster_user_suspsrv) {
            this.hoster_user_suspsrv = hoster_user_suspsrv;
        }
    }
    /**
     * One bill operation entry. Each field is a string with plain pass-through accessors, and as
     * an inner class the instance belongs to an enclosing MyAllTravelPendingBean.
     */
    public class BillOpInfo{

        public String billop_id;

        /**
         * billop_bill_id and billop_user_id are stored as given; nothing here checks them against
         * the owning record's id or user ids.
         */
        public String billop_bill_id;

        public String billop_user_id;

        /**
         * The date-time is kept as text, so sorting entries by it needs parsing; string order
         * matches time order only for fixed-width formats.
         */
        public String billop_date_time;

        public String billop_bill_op;

        /**
         * The read and result markers are strings, and this class defines none of their possible
         * values.
         */
        public String billop_read;

        public String billop_result;

        public String getBillop_id() {
            return billop_id;
        }

        public void setBillop_id(String billop_id) {
            this.billop_id = billop_id;
        }

        public String getBillop_bill_id() {
            return billop_bill_id;
        }

        public void setBillop_bill_id(String billop_bill_id) {
            this.billop_bill_id = billop_bill_id;
        }

        public String getBillop_user_id() {
            return billop_user_id;
        }

        public void setBillop_user_id(String billop_user_id) {
            this.billop_user_id = billop_user_id;
        }

        public String getBillop_date_time() {
            return billop_date_time;
        }

        public void setBillop_date_time(String billop_date_time) {
            this.billop_date_time = billop_date_time;
        }

        public String getBillop_bill_op() {
            return billop_bill_op;
        }

        public void setBillop_bill_op(String billop_bill_op) {
            this.billop_bill_op = billop_bill_op;
        }

        public String getBillop_read() {
            return billop_read;
        }

        public void setBillop_read(String billop_read) {
            this.billop_read = billop_read;
        }

        /**
         * Returns the stored result string, or null when it was never set.
         */
        public String getBillop_result() {
            return billop_result;
        }

        public void setBillop_result(String billop_result) {
            this.billop_result = billop_result;
        }
    }

}
