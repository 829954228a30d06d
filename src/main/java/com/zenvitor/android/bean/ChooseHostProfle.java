/*
 * Holds a list of ChooseHost records, each a set of string fields for a travel and host pairing
 * plus a gallery of Path urls. Both nested types are static and Parcelable, so single records can
 * pass between Android components through a Parcel, written and read field by field in one fixed
 * order.
 */
package com.zenvitor.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ChooseHostProfle {
	
	
	public  ArrayList<ChooseHost> list;
	
	
	
	public static class  ChooseHost implements Parcelable{

		public String travel_id;
		public String travel_user_id;
		public String host_id;
		public String host_user_id;
		public String going_to_country;
		public String going_to_province;
		public String going_to_city;
		public String departure_date;
		public String arrival_date;
		public String guest_count;
		public String status;
		public String message;
		public String modify_date;
		public String gender;
		public String address;
		public String phone;
		public String accommodation;
		public String favourate;
		/**
		 * 类别: a:apartment,t:tent,r:RV,o:others
		 * **/
		public String type;
		/**
		 * 服务：	a：food,r:room
		 * *****/
		public String service;
		public String shared_location;

  /**
   * gallery is neither written nor read by the parcel methods, so a ChooseHost rebuilt from a
   * Parcel has gallery null.
   */
  public ArrayList<Path> gallery;


  /**
   * Reads the twenty-one string fields in the same order writeToParcel writes them; a change to
   * one method must be mirrored in the other, or every later field shifts into the wrong place.
   */
  protected ChooseHost(Parcel in) {
   travel_id = in.readString();
   travel_user_id = in.readString();
   host_id = in.readString();
   host_user_id = in.readString();
   going_to_country = in.readString();
   going_to_province = in.readString();
   going_to_city = in.readString();
   departure_date = in.readString();
   arrival_date = in.readString();
   guest_count = in.readString();
   status = in.readString();
   message = in.readString();
   modify_date = in.readString();
   gender = in.readString();
   address = in.readString();
   phone = in.readString();
   accommodation = in.readString();
   favourate = in.readString();
   type = in.readString();
   service = in.readString();
   shared_location = in.readString();
  }


  /**
   * Android uses CREATOR to rebuild ChooseHost objects and typed arrays from a Parcel.
   */
  public static final Creator<ChooseHost> CREATOR = new Creator<ChooseHost>() {
   @Override
   public ChooseHost createFromParcel(Parcel in) {
    return new ChooseHost(in);
   }

   @Override
   public ChooseHost[] newArray(int size) {
    return new ChooseHost[size];
   }
  };

  /**
   * Returns 0 because the parcel holds no file descriptors.
   */
  @Override
  public int describeContents() {
   return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
   dest.writeString(travel_id);
   dest.writeString(travel_user_id);
   dest.writeString(host_id);
   dest.writeString(host_user_id);
   dest.writeString(going_to_country);
   dest.writeString(going_to_province);
   dest.writeString(going_to_city);
   dest.writeString(departure_date);
   dest.writeString(arrival_date);
   dest.writeString(guest_count);
   dest.writeString(status);
   dest.writeString(message);
   dest.writeString(modify_date);
   dest.writeString(gender);
   dest.writeString(address);
   dest.writeString(phone);
   dest.writeString(accommodation);
   dest.writeString(favourate);
   dest.writeString(type);
   dest.writeString(service);
   dest.writeString(shared_location);
  }
 }
	
  /**
   * Path is a separate Parcelable holding one url, written and read as a single string.
   */
  public static class Path implements Parcelable{

   public String url;

   protected Path(Parcel in) {
    url = in.readString();
   }

   public static final Creator<Path> CREATOR = new Creator<Path>() {
    @Override
    public Path createFromParcel(Parcel in) {
     return new Path(in);
    }

    @Override
    public Path[] newArray(int size) {
     return new Path[size];
    }
   };

   @Override
   public int describeContents() {
    return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(url);
   }
  }
}
