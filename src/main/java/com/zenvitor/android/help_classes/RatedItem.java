/*
 * A coded item with rating, type, year and count, with a JSON round trip, a field copy and two
 * sort orders. Equality and hashCode depend only on code, so two items with the same code are
 * equal even when their ratings differ.
 */
package com.zenvitor.android.help_classes;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class RatedItem {
	
    /**
     * Orders by higher rating first and breaks ties by lower count. For example, (5, count 3)
     * comes before (5, count 7), which comes before (4, count 1).
     */
    public static final Comparator<RatedItem> RATING_ORDER = new Comparator<RatedItem>() {
    	  public int compare(RatedItem lhs, RatedItem rhs) {
              return compareRating(lhs, rhs);
          }
    	  
    	  public int compareRating(RatedItem lhs, RatedItem rhs) {
    		  int _result = rhs.getRating() - lhs.getRating();
    		  if (_result == 0)
    			  _result = lhs.getCount() - rhs.getCount();
  			return _result;
  	  	}
      };
      
	/**
	 * Ascending by count, with rating ignored.
	 */
	public static final Comparator<RatedItem> COUNT_ORDER = new Comparator<RatedItem>() {
	  	  public int compare(RatedItem lhs, RatedItem rhs) {
	          return compareCount(lhs, rhs);
	      }
	  	  
	  	  public int compareCount(RatedItem lhs, RatedItem rhs) {
	  		  return lhs.getCount() - rhs.getCount();
	  	  }
    };

	
	private String code;
	private int rating;
	private int type;
	private int year;
	private int count;
	
	public RatedItem() {
		this.code = "";
		this.year = 0;
		this.type = 0;
		this.rating = 0;
		this.count = 0;
	}
	
	/**
	 * Delegates to copy(), so no Cloneable is needed.
	 */
	public Object clone() throws CloneNotSupportedException { 
    	return copy();
    }
	
	@Override
    public boolean equals (Object object)
    {
        return object instanceof RatedItem ? this.code.equals(((RatedItem)object).code) : super.equals(object);
    }
	
	@Override
    public int hashCode()
    {
        return code == null ? 0 : code.hashCode();
    }
	
	public JSONObject toJson() throws JSONException {
		JSONObject _obj = new JSONObject();
		_obj.put("code", code);
		_obj.put("rating", rating);
		_obj.put("type", type);
		_obj.put("year", year);
		_obj.put("count", count);
        return _obj;
	}
	
	public String getCode() {
		return code;
	}
	
	public RatedItem setCode(String code) {
		this.code = code;
		return this;
	}
	
	public int getRating() {
		return rating;
	}
	
	public int getCount() {
		return count;
	}
	
	/**
	 * Missing keys fall back to an empty code and zero numbers; JSONException is declared, but
	 * optString and optInt never throw it.
	 */
	public static RatedItem fromJson(JSONObject obj) throws JSONException {
		RatedItem _rating = new RatedItem();
		_rating.code = obj.optString("code", "");
		_rating.rating = obj.optInt("rating", 0);
		_rating.type = obj.optInt("type", 0);
		_rating.year = obj.optInt("year", 0);
		_rating.count = obj.optInt("count", 0);
		return _rating;
	}

	
	public RatedItem copy() {
		RatedItem _rating = new RatedItem();
		_rating.code = this.code;
		_rating.rating = this.rating;
		_rating.type = this.type;
		_rating.year = this.year;
		_rating.count = this.count;
		return _rating;
	}

}
