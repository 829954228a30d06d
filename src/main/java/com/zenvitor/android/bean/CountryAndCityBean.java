/*
 * Models a region hierarchy where each level extends the one above: Country holds id, level,
 * isbottom, code and names, Province adds its country, City its province, County its city.
 * Conversion constructors move a region between levels through County, which carries every level's
 * names at once. Each level is Parcelable and writes its superclass's fields before its own.
 */
package com.zenvitor.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class CountryAndCityBean implements Serializable{

	public ArrayList<CountryAndCityBean.Country> countries;
	public ArrayList<CountryAndCityBean.County> county;
	public ArrayList<CountryAndCityBean.City> cities;
	public ArrayList<CountryAndCityBean.Province> provinces;

	/**
	 * Starts every list empty rather than null, so callers can add or iterate without a null
	 * check.
	 */
	public CountryAndCityBean(){
		countries = new ArrayList<CountryAndCityBean.Country>();
		county = new ArrayList<CountryAndCityBean.County>();
		cities = new ArrayList<CountryAndCityBean.City>();
		provinces = new ArrayList<CountryAndCityBean.Province>();
	}

	public static class Country implements Parcelable {
		public String id;
		public String level;
		public String isbottom; //是否最后一级 0表示还有子级 1表示没有子级
		public String code;
		public String name;
		public String name_en;

		/**
		 * Defaults are empty strings, level "0" and isbottom "1"; every subclass no-arg
		 * constructor runs this, so these defaults hold at every level.
		 */
		public Country(){
			id = "";
			isbottom = "1";
			level = "0";
			code = "";
			name = "";
			name_en = "";
		}
		/**
		 * Copies a County's id, level, isbottom and code as they are and takes the name pair from
		 * its country fields, so the result keeps the county's own id and code.
		 */
		public Country(County county){
			id = county.id;
			level = county.level;
			isbottom = county.isbottom;
			code = county.code;
			name = county.country;
			name_en = county.country_en;
		}
		/**
		 * Reads the six fields in the order writeToParcel writes them; Province, City and County
		 * call this first and then read their own fields, so each subclass's write must call super
		 * before writing.
		 */
		protected Country(Parcel in) {
			id = in.readString();
			level = in.readString();
			isbottom = in.readString();
			code = in.readString();
			name = in.readString();
			name_en = in.readString();
		}

		public static final Creator<Country> CREATOR = new Creator<Country>() {
			@Override
			public Country createFromParcel(Parcel in) {
				return new Country(in);
			}

			@Override
			public Country[] newArray(int size) {
				return new Country[size];
			}
		};

		@Override
		public int hashCode() {
			// Hashes the code alone, so objects that equals matches by code hash alike.
			// String.valueOf never throws; a null code becomes "null".
			return String.valueOf(code).hashCode();
		}
		@Override
		public boolean equals(Object o) {
			// The branch taken depends on whether either object is a plain Country.
			if(!(o instanceof Country)) return false;
			Country author=(Country)o;
			//同一代码表示同一地区,没有代码时比较英文名
			if(o.getClass().equals(Country.class) || getClass().equals(Country.class)){
				if("".equals(this.code) && "".equals(author.code)){
					return this.name_en.equals(author.name_en);
				}
				return this.code.equals(author.code);
			}

			// Reached only when neither side is a plain Country, so both are Province or a
			// subclass and are matched by id: a City and a County with id "12" are equal.
			if(o instanceof Province){
				Province inState=(Province)o;
				//没有ID时比较代码和英文名
				if("".equals(this.id) && "".equals(inState.id)){
					return this.code.equals(inState.code) && inState.name_en.equals(this.name_en);
				}
				return inState.id.equals(this.id);
			}

			return author.id.equals(this.id);
		}
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(level);
			dest.writeString(isbottom);
			dest.writeString(code);
			dest.writeString(name);
			dest.writeString(name_en);
		}
	}

	public static class Province extends Country implements Parcelable {
		public String country;
		public String country_en;
		public Province(){
			country = "";
			country_en = "";
		}
		/**
		 * Takes the name pair from the county's province fields and keeps its country names, while
		 * id and code stay the county's own.
		 */
		public Province(County county){
			super();
			id = county.id;
			level = county.level;
			isbottom = county.isbottom;
			code = county.code;
			name = county.province;
			name_en = county.province_en;
			country = county.country;
			country_en = county.country_en;
		}
		protected Province(Parcel in) {
			super(in);
			country = in.readString();
			country_en = in.readString();
		}

		public static final Creator<Province> CREATOR = new Creator<Province>() {
			@Override
			public Province createFromParcel(Parcel in) {
				return new Province(in);
			}

			@Override
			public Province[] newArray(int size) {
				return new Province[size];
			}
		};

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(country);
			dest.writeString(country_en);
		}
	}

	public static class City extends Province implements Parcelable {
		public String province;
		public String province_en;
		public City(){
			super();
			province = "";
			province_en = "";
		}
		/**
		 * Takes the name pair from the county's city fields and keeps both parent levels' names.
		 */
		public City(County county){
			super();
			id = county.id;
			level = county.level;
			isbottom = county.isbottom;
			code = county.code;
			name = county.city;
			name_en = county.city_en;
			province = county.province;
			province_en = county.province_en;
			country = county.country;
			country_en = county.country_en;
		}
		protected City(Parcel in) {
			super(in);
			province = in.readString();
			province_en = in.readString();
		}

		public static final Creator<City> CREATOR = new Creator<City>() {
			@Override
			public City createFromParcel(Parcel in) {
				return new City(in);
			}

			@Override
			public City[] newArray(int size) {
				return new City[size];
			}
		};

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(province);
			dest.writeString(province_en);
		}
	}

	public static class County extends City implements Parcelable {
		public String city;
		public String city_en;
		public County(){
			super();
			city = "";
			city_en = "";
		}
		/**
		 * Its name becomes country, while name, province and city stay "" from the no-arg
		 * constructor.
		 */
		public County(Country country){
			this();
			id = country.id;
			level = country.level;
			isbottom = country.isbottom;
			code = country.code;
			this.country = country.name;
			country_en = country.name_en;
		}
		/**
		 * Its name becomes province and its country pair is kept; name and city stay "".
		 */
		public County(Province province){
			this();
			id = province.id;
			level = province.level;
			isbottom = province.isbottom;
			code = province.code;
			country = province.country;
			country_en = province.country_en;

			this.province = province.name;
			province_en = province.name_en;
		}

		/**
		 * Its name becomes city with province and country kept, so passing the result to
		 * City(County) restores the original name pair.
		 */
		public County(City city){
			this();
			id = city.id;
			level = city.level;
			isbottom = city.isbottom;

			code = city.code;
			country = city.country;
			country_en = city.country_en;

			province = city.province;
			province_en = city.province_en;

			this.city = city.name;
			city_en = city.name_en;
		}

		/**
		 * Copies every field, including name and name_en, which the other conversion constructors
		 * leave empty.
		 */
		public County(County other){
			this();
			id = other.id;
			level = other.level;
			isbottom = other.isbottom;

			code = other.code;
			country = other.country;
			country_en = other.country_en;

			province = other.province;
			province_en = other.province_en;

			city = other.city;
			city_en = other.city_en;

			name = other.name;
			name_en = other.name_en;
		}
		protected County(Parcel in) {
			super(in);
			city = in.readString();
			city_en = in.readString();
		}

		public static final Creator<County> CREATOR = new Creator<County>() {
			@Override
			public County createFromParcel(Parcel in) {
				return new County(in);
			}

			@Override
			public County[] newArray(int size) {
				return new County[size];
			}
		};

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(city);
			dest.writeString(city_en);
		}
	}

}
