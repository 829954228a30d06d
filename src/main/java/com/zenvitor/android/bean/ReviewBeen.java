/*
 * Holds one review: its id, the bill it belongs to, two user ids, the time, the message, a read
 * flag and a rating. Every value is a String, and each has a getter and a setter. The class has
 * only one constructor, which takes all eight values.
 */
package com.zenvitor.android.bean;

/**
 * 评价信息
 */
public class ReviewBeen {
	
	public String id;
	public String bill_id;
	public String user_id;
	public String date_time;
	public String review_message;
	public String by_user_id;
	public String review_read;
	public String review_rating;
	
	/**
	 * The accessors only read or write the matching public field and apply no checks or
	 * conversion.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getReview_read() {
		return review_read;
	}
	public void setReview_read(String review_read) {
		this.review_read = review_read;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getBill_id() {
		return bill_id;
	}
	public void setBill_id(String bill_id) {
		this.bill_id = bill_id;
	}
	public String getDate_time() {
		return date_time;
	}
	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}
	public String getReview_message() {
		return review_message;
	}
	public void setReview_message(String review_message) {
		this.review_message = review_message;
	}
	public String getBy_user_id() {
		return by_user_id;
	}
	public void setBy_user_id(String by_user_id) {
		this.by_user_id = by_user_id;
	}
	public String getReview_rating() {
		return review_rating;
	}
	public void setReview_rating(String review_rating) {
		this.review_rating = review_rating;
	}
	
	@Override
	public String toString() {
		// Wraps each value in single quotes; a null value prints as 'null', for example id='null'.
		return "ReviewBeen{" +
				"id='" + id + '\'' +
				", bill_id='" + bill_id + '\'' +
				", user_id='" + user_id + '\'' +
				", date_time='" + date_time + '\'' +
				", review_message='" + review_message + '\'' +
				", by_user_id='" + by_user_id + '\'' +
				", review_read='" + review_read + '\'' +
				", review_rating='" + review_rating + '\'' +
				'}';
	}

	/**
	 * Arguments follow the field declaration order. All eight are Strings, so swapping two of them
	 * still compiles and only shows up as wrong data.
	 */
	public ReviewBeen(String id, String bill_id, String user_id, String date_time, String review_message, String by_user_id, String review_read, String review_rating) {
		this.id = id;
		this.bill_id = bill_id;
		this.user_id = user_id;
		this.date_time = date_time;
		this.review_message = review_message;
		this.by_user_id = by_user_id;
		this.review_read = review_read;
		this.review_rating = review_rating;
	}
}
