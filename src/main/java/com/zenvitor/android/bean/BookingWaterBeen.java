/*
 * Carries one booking-related record as strings: five user status flags (show_hide, restrictions,
 * profiletype, susp, suspsrv), avatar url, country and location, type, date_time, message,
 * message_enum and bill_op_status. Values are set through the constructor and read or replaced
 * through plain getters and setters.
 */
package com.zenvitor.android.bean;

public class BookingWaterBeen {

	
	/**
	 * Each field starts as "", but the constructor overwrites all thirteen, so a null argument
	 * leaves that field null.
	 */
	private String country = "";
	private String bill_op_status = "";
	private String url = "";
	private String type = "";
	private String date_time = "";
	private String message = "";
	private String user_show_hide = "";
	private String user_restrictions = "";
	private String user_profiletype = "";
	private String user_susp = "";
	private String user_suspsrv = "";
	private String loaction = "";
	private String message_enum = "";

	/**
	 * country           user country
	 * bill_op_status    bill_op  status
	 * url               user avater
	 * date_time
	 * loaction          user country & province & city
	 * ***/
	
	public BookingWaterBeen(String user_show_hide, String user_restrictions, String user_profiletype,
			String user_susp, String user_suspsrv, String bill_op_status,String url,String type,String data_time,String message,String country,String loaction,String messageEnum) {
		// Arguments arrive in a different order from the field declarations: the five user flags
		// first, then bill_op_status, url, type, the date-time, message, country, loaction and
		// messageEnum; all are Strings, so a swapped argument compiles without error.
		this.user_show_hide = user_show_hide;
		this.user_restrictions = user_restrictions;
		this.user_profiletype = user_profiletype;
		this.user_susp = user_susp;
		this.user_suspsrv = user_suspsrv;
		this.bill_op_status = bill_op_status;
		this.url = url;
		this.type = type;
		this.date_time = data_time;
		this.message = message;
		this.country = country;
		this.loaction = loaction;
		this.message_enum = messageEnum;
	}
	
	
	
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getBill_op_status() {
		return bill_op_status;
	}
	public void setBill_op_status(String bill_op_status) {
		this.bill_op_status = bill_op_status;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDate_time() {
		return date_time;
	}
	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getUser_show_hide() {
		return user_show_hide;
	}
	public void setUser_show_hide(String user_show_hide) {
		this.user_show_hide = user_show_hide;
	}
	public String getUser_restrictions() {
		return user_restrictions;
	}
	public void setUser_restrictions(String user_restrictions) {
		this.user_restrictions = user_restrictions;
	}
	public String getUser_profiletype() {
		return user_profiletype;
	}
	public void setUser_profiletype(String user_profiletype) {
		this.user_profiletype = user_profiletype;
	}
	public String getUser_susp() {
		return user_susp;
	}
	public void setUser_susp(String user_susp) {
		this.user_susp = user_susp;
	}
	public String getUser_suspsrv() {
		return user_suspsrv;
	}
	public void setUser_suspsrv(String user_suspsrv) {
		this.user_suspsrv = user_suspsrv;
	}
	/**
	 * getLoaction and setLoaction keep the field's spelling, so callers must use that exact name.
	 */
	public String getLoaction() {
		return loaction;
	}
	public void setLoaction(String loaction) {
		this.loaction = loaction;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * These accessors are named messageEnum but read and write the message_enum field.
	 */
	public String getMessageEnum() {
		return message_enum;
	}

	public void setMessageEnum(String messageEnum) {
		this.message_enum = messageEnum;
	}

	/**
	 * Builds a one-line form with each value in single quotes; message_enum is not included, so
	 * two records differing only in it print alike.
	 */
	@Override
	public String toString() {
		return "BookingWaterBeen{" +
				"country='" + country + '\'' +
				", bill_op_status='" + bill_op_status + '\'' +
				", url='" + url + '\'' +
				", id='" + type + '\'' +
				", date_time='" + date_time + '\'' +
				", message='" + message + '\'' +
				", user_show_hide='" + user_show_hide + '\'' +
				", user_restrictions='" + user_restrictions + '\'' +
				", user_profiletype='" + user_profiletype + '\'' +
				", user_susp='" + user_susp + '\'' +
				", user_suspsrv='" + user_suspsrv + '\'' +
				", loaction='" + loaction + '\'' +
				'}';
	}
	
	
}
