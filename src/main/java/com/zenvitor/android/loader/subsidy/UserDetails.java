/*
 * Plain holder for a user's profile details: nickname, avatar, email, phone, postcode, birthday,
 * country, city, address, age, language and bio. Each has a getter and setter with no checks or
 * conversions, and strings stay null until set.
 */
package com.zenvitor.android.loader.subsidy;

public class UserDetails {
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Stores any int as given, including negative values; nothing ties it to birthday.
     */
    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * The birthday is kept as a plain string; the class neither parses it nor derives age from it.
     */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    private String avatar;
    private String email;
    private String phone;
    private String postcode;
    private String birthday;


    private String country;
    private String city;
    private String address;
    /**
     * An unset age reads 0, which cannot be told apart from an age set to 0.
     */
    private int age;
    private String language;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAge() {
        return age;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getBio() {
        return bio;
    }

    private String bio;

}
