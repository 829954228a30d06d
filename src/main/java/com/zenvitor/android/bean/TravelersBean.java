/*
 * Holds a list of travelers. Each is a user with one trip (destination country and city, dates,
 * guest count) plus that user's public profile and account flags, all as strings. Traveler
 * implements Parcelable: its Parcel constructor reads, and writeToParcel writes, the same 27
 * strings in declaration order, with no field names or counts in the stream.
 */
package com.zenvitor.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class TravelersBean implements Serializable {
	/**
	 * May be null when not filled in.
	 */
	public ArrayList<Traveler> list;

	/**
	 * Non-static inner class, so every Traveler needs an enclosing TravelersBean instance to be
	 * constructed.
	 */
	public class Traveler implements Parcelable {
		  public String id;
		  public String user_id;
		  public String going_to_country;
		  public String going_to_city;
		  public String departure_date;
		  public String modify_date;
		  public String arrival_date;
		  public String guest_count;
		  public String user_country;
		  public String user_location;
		  public String user_birthday;
		  public String user_gender;
		  public String user_auth_flag;
		  public String user_last_online;
		  public String user_first_name;
		  public String user_last_name;
		  public String user_avartar_url;
		  public String service;
		  public String user_online_status;
		  public String fluent_lang;
		  public String user_show_hide;
		  public String user_restrictions;
		  public String user_susp;
		  public String user_suspsrv;
		  public String show_hide;
		  public String user_profiletype;
		  public String user_is_vip;

		  /**
		   * createFromParcel builds the new Traveler inside the same enclosing TravelersBean as
		   * the Traveler that owns this CREATOR, then fills it from the Parcel.
		   */
		  public final Parcelable.Creator<Traveler> CREATOR = new Parcelable.Creator<Traveler>()
		  {
		    public TravelersBean.Traveler createFromParcel(Parcel in)
		    {
		      return new TravelersBean.Traveler(in);
		    }

		    // Returns a Traveler array of the given size holding nulls.
		    public TravelersBean.Traveler[] newArray(int size)
		    {
		      return new TravelersBean.Traveler[size];
		    }
		  };

		  /**
		   * 0 means there are no file descriptors in the flattened form.
		   */
		  public int describeContents()
		  {
		    return 0;
		  }

		  /**
		   * Reads by position, in the order writeToParcel writes. A field added to one side only
		   * shifts every later value; for example, dropping the modify_date read would put the
		   * stored modify_date into arrival_date and leave modify_date null. A null written by
		   * writeString reads back as null.
		   */
		  protected Traveler(Parcel in)
		  {
		    this.id = in.readString();
		    this.user_id = in.readString();
		    this.going_to_country = in.readString();
		    this.going_to_city = in.readString();
		    this.departure_date = in.readString();
		    this.modify_date = in.readString();
		    this.arrival_date = in.readString();
		    this.guest_count = in.readString();
		    this.user_country = in.readString();
		    this.user_location = in.readString();
		    this.user_birthday = in.readString();
		    this.user_gender = in.readString();
		    this.user_auth_flag = in.readString();
		    this.user_last_online = in.readString();
		    this.user_first_name = in.readString();
		    this.user_last_name = in.readString();
		    this.user_avartar_url = in.readString();
		    this.service = in.readString();
		    this.user_online_status = in.readString();
		    this.fluent_lang = in.readString();
		    this.user_show_hide = in.readString();
		    this.user_restrictions = in.readString();
		    this.user_susp = in.readString();
		    this.user_suspsrv = in.readString();
		    // show_hide and user_show_hide are separate slots; swapping these two reads would
		    // exchange their values without any error.
		    this.show_hide = in.readString();
		    this.user_profiletype = in.readString();
		    this.user_is_vip = in.readString();	
		  }  
		  
		  /**
		   * flags is ignored; the 27 writes must stay in the constructor's read order.
		   */
		  public void writeToParcel(Parcel dest, int flags)
		  {	
			  
		    dest.writeString(this.id);
		    dest.writeString(this.user_id);
		    dest.writeString(this.going_to_country);
		    dest.writeString(this.going_to_city);
		    dest.writeString(this.departure_date);
		    dest.writeString(this.modify_date);
		    dest.writeString(this.arrival_date);
		    dest.writeString(this.guest_count);
		    dest.writeString(this.user_country);
		    dest.writeString(this.user_location);
		    dest.writeString(this.user_birthday);
		    dest.writeString(this.user_gender);
		    dest.writeString(this.user_auth_flag);
		    dest.writeString(this.user_last_online);
		    dest.writeString(this.user_first_name);
		    dest.writeString(this.user_last_name);
		    dest.writeString(this.user_avartar_url);
		    dest.writeString(this.service);
		    dest.writeString(this.user_online_status);
		    dest.writeString(this.fluent_lang);
		    dest.writeString(this.user_show_hide);
		    dest.writeString(this.user_restrictions);
		    dest.writeString(this.user_susp);
		    dest.writeString(this.user_suspsrv);
		    dest.writeString(this.show_hide);
		    dest.writeString(this.user_profiletype);
		    dest.writeString(this.user_is_vip);
		  }
	}
}
