/*
 * Reshapes JSON text from the server into new org.json objects with fixed key sets, each static
 * method parsing its input on its own with no shared state. All but parseInviteDetail expect a
 * root object holding a "list" array: the detail and bundle methods read only its first row, while
 * the plan and pending methods wrap every row together with its id. On bad input the methods fall
 * back in different ways: parseHostDetail and parseTravelDetail return an empty string, the others
 * return null, and a JSONException is printed rather than thrown.
 */
package com.zenvitor.android.entities.profile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so the methods need no setup and can be called in any
 * order.
 */
public class ProfileJsonMapper {
    /**
     * Builds {"user_profile": {...}, "host_profiles": [...], "travel_profiles": [...], "reviews":
     * [...], "user_gallery": [...]} from the first row of "list". Returns null for null or empty
     * text, a missing or empty list, a null result from UserProfile.parse, or a JSONException.
     */
    public static JSONObject parseUserProfileBundle(final String jsonString) {
        if (jsonString != null && !"".equals(jsonString)) {
            try {
                JSONObject objRoot = new JSONObject(jsonString);
                // optJSONArray yields null rather than throwing when "list" is absent or not an
                // array, which the check below treats the same as an empty list.
                JSONArray objRows_list = objRoot.optJSONArray("list");

                JSONArray objReviewArray;
                JSONArray objHostProfileArray;
                JSONArray objGalleryArray;
                JSONArray objTravelProfileArray;

                if (objRows_list != null && objRows_list.length() > 0) {
                    // Only the first row is read, as a string handed to UserProfile.parse; any
                    // further rows are ignored.
                    String json_details = objRows_list.getString(0);
                    UserProfile pojoUserProfile = UserProfile.parse(json_details);
                    if (pojoUserProfile != null) {
                        JSONObject objUserProfile = new JSONObject();
                        // Values come from the parsed UserProfile getters, not from the raw row;
                        // with org.json, putting a null value removes the key, so a field whose
                        // getter returns null is missing from user_profile rather than present as
                        // null.
                        objUserProfile.put("id", pojoUserProfile.getId());
                        objUserProfile.put("country", pojoUserProfile.getCountry());
                        objUserProfile.put("location", pojoUserProfile.getLocation());

                        objUserProfile.put("province", pojoUserProfile.getProvince());
                        objUserProfile.put("city", pojoUserProfile.getCity());

                        objUserProfile.put("gender", pojoUserProfile.getGender());
                        objUserProfile.put("birthday", pojoUserProfile.getBirthday());
                        objUserProfile.put("first_name", pojoUserProfile.getFirstName());
                        objUserProfile.put("last_name", pojoUserProfile.getLastName());
                        objUserProfile.put("time_zone", pojoUserProfile.getTimeZone());
                        objUserProfile.put("last_online", pojoUserProfile.getLastOnline());
                        objUserProfile.put("member_since", pojoUserProfile.getMemberSince());
                        objUserProfile.put("job", pojoUserProfile.getJob());
                        objUserProfile.put("education", pojoUserProfile.getEducation());
                        // Key strings such as this one are written out exactly as they stand;
                        // changing any spelling changes the key in the output object.
                        objUserProfile.put("inrterest", pojoUserProfile.getInterest());
                        objUserProfile.put("avartar_url", pojoUserProfile.getAvatarUrl());
                        objUserProfile.put("actual_name", pojoUserProfile.getActualName());
                        objUserProfile.put("actual_pic_url", pojoUserProfile.getActualPicUrl());
                        objUserProfile.put("auth_flag", pojoUserProfile.getAuthFlag());

                        objUserProfile.put("about", pojoUserProfile.getAbout());
                        objUserProfile.put("email", pojoUserProfile.getEmail());
                        objUserProfile.put("email_flag", pojoUserProfile.getEmailFlag());
                        objUserProfile.put("online_status", pojoUserProfile.getOnlineStatus());
                        objUserProfile.put("local_language", pojoUserProfile.getLocalLanguage());
                        objUserProfile.put("notify_sound_state", pojoUserProfile.getNotifySoundState());
                        objUserProfile.put("wallpaper_id", pojoUserProfile.getWallpaperId());
                        objUserProfile.put("wallpaper_path", pojoUserProfile.getWallpaperPath());

                        objUserProfile.put("show_hide", pojoUserProfile.getShowHide());//show_hide
                        objUserProfile.put("cur_endpoint", pojoUserProfile.getCurEndpoint());//cur_endpoint

                        objUserProfile.put("restrictions", pojoUserProfile.getRestrictions());
                        objUserProfile.put("susp", pojoUserProfile.getSusp());//susp
                        objUserProfile.put("suspsrv", pojoUserProfile.getSuspSrv());//suspsrv

                        objUserProfile.put("restriction_cannotbefound", pojoUserProfile.getRestrictionCannotBeFound());

                        objUserProfile.put("profiletype", pojoUserProfile.getProfileType());
                        objUserProfile.put("countries_visited", pojoUserProfile.getCountriesVisited());
                        objUserProfile.put("fluent_lang", pojoUserProfile.getFluentLang());
                        objUserProfile.put("timeoffset", pojoUserProfile.getTimeOffset());
                        objUserProfile.put("interests_array", pojoUserProfile.getInterestsArray());
                        objUserProfile.put("is_vip", pojoUserProfile.getIsVip());

                        // Each of the four arrays is created before its list is checked, so the
                        // bundle always carries all four keys; a null or empty list gives an empty
                        // array, and null elements are skipped, so a list of [a, null, b] yields
                        // two entries.
                        objHostProfileArray = new JSONArray();
                        if (pojoUserProfile.getHostProfiles() != null && pojoUserProfile.getHostProfiles().size() > 0) {
                            for (TravelRecord host_profile : pojoUserProfile.getHostProfiles()) {
                                if (host_profile != null) {
                                    // Each element serializes itself through its own toJson; this
                                    // method adds no fields of its own to the nested entries.
                                    JSONObject objHostProfileModel = host_profile.toJson();
                                    objHostProfileArray.put(objHostProfileModel);
                                }
                            }
                        }
                        objTravelProfileArray = new JSONArray();
                        if (pojoUserProfile.getTravelProfiles() != null && pojoUserProfile.getTravelProfiles().size() > 0) {
                            for (TravelPlanSummary travel_profile : pojoUserProfile.getTravelProfiles()) {
                                if (travel_profile != null) {
                                    JSONObject objTravelProfileModel = travel_profile.toJson();
                                    objTravelProfileArray.put(objTravelProfileModel);
                                }
                            }
                        }
                        // Reviews come from getReviews on the parsed profile, not from a reviews
                        // key on the raw row as in the detail methods.
                        objReviewArray = new JSONArray();
                        if (pojoUserProfile.getReviews() != null && pojoUserProfile.getReviews().size() > 0) {
                            for (UserReview comment : pojoUserProfile.getReviews()) {
                                if (comment != null) {
                                    JSONObject objReviewModel = comment.toJson();
                                    objReviewArray.put(objReviewModel);
                                }
                            }
                        }
                        objGalleryArray = new JSONArray();
                        if (pojoUserProfile.getUserGallery() != null && pojoUserProfile.getUserGallery().size() > 0) {
                            for (GalleryFlags gallery : pojoUserProfile.getUserGallery()) {
                                if (gallery != null) {
                                    JSONObject objGalleryModel = gallery.toJson();
                                    objGalleryArray.put(objGalleryModel);
                                }
                            }
                        }

                        // The wrapper is returned as a JSONObject, not as text, unlike
                        // parseHostDetail and parseTravelDetail.
                        JSONObject objContactProfile = new JSONObject();
                        objContactProfile.put("user_profile", objUserProfile);
                        objContactProfile.put("host_profiles", objHostProfileArray);
                        objContactProfile.put("travel_profiles", objTravelProfileArray);
                        objContactProfile.put("reviews", objReviewArray);
                        objContactProfile.put("user_gallery", objGalleryArray);
                        return objContactProfile;
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds the text of {"host_detail": {...}, "reviews": ..., "host_gallery": ...} from the
     * first row of "list". Unlike the bundle method, every field is read straight from the raw
     * row, and failure yields an empty string instead of null, so callers test for "" rather than
     * null.
     */
    public static String parseHostDetail(final String jsonString) {
        if (jsonString == null || "".equals(jsonString)) {
            return "";
        }
        try {
            JSONObject objRoot = new JSONObject(jsonString);
            JSONArray objRows_list = objRoot.optJSONArray("list");

            JSONArray objReviewArray;
            JSONArray objGalleryArray;

            if (objRows_list != null && objRows_list.length() > 0) {
                // getJSONObject throws JSONException when row 0 is not an object, so such input
                // ends in the catch block and an empty string.
                JSONObject objHostDetail = objRows_list.getJSONObject(0);
                if (objHostDetail != null) {
                    JSONObject objPojoHostDetail = new JSONObject();
                    // optString returns an empty string, not null, for a missing key, so a missing
                    // or empty id becomes "0"; for example {"id": 17} keeps "17" while {} or
                    // {"id": ""} gives "0". No other field gets a default.
                    if (objHostDetail.optString("id") != null && !objHostDetail.optString("id").equals("")) {
                        objPojoHostDetail.put("id", objHostDetail.optString("id"));
                    } else {
                        objPojoHostDetail.put("id", "0");
                    }
                    // Every remaining field goes through optString, so a missing key is written as
                    // an empty string instead of being left out, and numbers or booleans become
                    // their string form, such as 2 turning into "2".
                    objPojoHostDetail.put("user_id", objHostDetail.optString("user_id"));
                    objPojoHostDetail.put("host_country", objHostDetail.optString("host_country"));
                    objPojoHostDetail.put("host_province", objHostDetail.optString("host_province"));
                    objPojoHostDetail.put("host_city", objHostDetail.optString("host_city"));
                    objPojoHostDetail.put("start_date", objHostDetail.optString("start_date"));
                    objPojoHostDetail.put("end_date", objHostDetail.optString("end_date"));
                    objPojoHostDetail.put("gender", objHostDetail.optString("gender"));
                    objPojoHostDetail.put("guest_count", objHostDetail.optString("guest_count"));

                    objPojoHostDetail.put("status", objHostDetail.optString("status"));
                    objPojoHostDetail.put("message", objHostDetail.optString("message"));
                    objPojoHostDetail.put("modify_date", objHostDetail.optString("modify_date"));
                    objPojoHostDetail.put("address", objHostDetail.optString("address"));

                    objPojoHostDetail.put("phone", objHostDetail.optString("phone"));
                    objPojoHostDetail.put("user_country", objHostDetail.optString("user_country"));
                    objPojoHostDetail.put("user_location", objHostDetail.optString("user_location"));
                    objPojoHostDetail.put("user_birthday", objHostDetail.optString("user_birthday"));
                    objPojoHostDetail.put("user_gender", objHostDetail.optString("user_gender"));
                    objPojoHostDetail.put("user_auth_flag", objHostDetail.optString("user_auth_flag"));
                    objPojoHostDetail.put("user_last_online", objHostDetail.optString("user_last_online"));
                    objPojoHostDetail.put("user_first_name", objHostDetail.optString("user_first_name"));
                    objPojoHostDetail.put("user_last_name", objHostDetail.optString("user_last_name"));
                    objPojoHostDetail.put("user_avartar_url", objHostDetail.optString("user_avartar_url"));
                    objPojoHostDetail.put("user_time_zone", objHostDetail.optString("user_time_zone"));
                    objPojoHostDetail.put("user_member_since", objHostDetail.optString("user_member_since"));

                    objPojoHostDetail.put("user_job", objHostDetail.optString("user_job"));
                    objPojoHostDetail.put("user_about", objHostDetail.optString("user_about"));
                    objPojoHostDetail.put("user_education", objHostDetail.optString("user_education"));
                    objPojoHostDetail.put("user_interest", objHostDetail.optString("user_interest"));
                    objPojoHostDetail.put("user_company", objHostDetail.optString("user_company"));
                    objPojoHostDetail.put("user_email", objHostDetail.optString("user_email"));
                    objPojoHostDetail.put("user_email_flag", objHostDetail.optString("user_email_flag"));
                    objPojoHostDetail.put("travel_bills", objHostDetail.optString("travel_bills"));
                    objPojoHostDetail.put("service", objHostDetail.optString("service"));
                    objPojoHostDetail.put("host_types", objHostDetail.optString("host_types"));
                    objPojoHostDetail.put("host_accommodation", objHostDetail.optString("host_accommodation"));
                    objPojoHostDetail.put("host_favourates", objHostDetail.optString("host_favourates"));
                    objPojoHostDetail.put("fluent_lang", objHostDetail.optString("fluent_lang"));

                    objPojoHostDetail.put("user_online_status", objHostDetail.optString("user_online_status"));//user_online_status
                    objPojoHostDetail.put("wallpaper_id", objHostDetail.optString("wallpaper_id"));
                    objPojoHostDetail.put("wallpaper_path", objHostDetail.optString("wallpaper_path"));

                    objPojoHostDetail.put("user_restrictions", objHostDetail.optString("user_restrictions"));//user_restrictions
                    objPojoHostDetail.put("user_susp", objHostDetail.optString("user_susp"));//user_susp
                    objPojoHostDetail.put("user_suspsrv", objHostDetail.optString("user_suspsrv"));//user_suspsrv
                    objPojoHostDetail.put("user_show_hide", objHostDetail.optString("user_show_hide"));//user_show_hide

                    objPojoHostDetail.put("user_profiletype", objHostDetail.optString("user_profiletype"));//user_profiletype
                    objPojoHostDetail.put("user_timeoffset", objHostDetail.optString("user_timeoffset"));
                    objPojoHostDetail.put("user_is_vip", objHostDetail.optString("user_is_vip"));

                    // optJSONArray returns null when the key is missing or holds something other
                    // than an array; the arrays found are placed in the result as they are,
                    // without per-element reshaping.
                    objReviewArray = objHostDetail.optJSONArray("reviews");
                    objGalleryArray = objHostDetail.optJSONArray("gallery");

                    JSONObject objEntireHostDetail = new JSONObject();
                    objEntireHostDetail.put("host_detail", objPojoHostDetail);


                    // A missing reviews or gallery array is written as an empty string, not an
                    // empty array, so readers of this output may find either type under these two
                    // keys; for example input without "gallery" yields "host_gallery": "".
                    if (objReviewArray != null) {
                        objEntireHostDetail.put("reviews", objReviewArray);
                    } else {
                        objEntireHostDetail.put("reviews", "");
                    }
                    if (objGalleryArray != null) {
                        objEntireHostDetail.put("host_gallery", objGalleryArray);
                    } else {
                        objEntireHostDetail.put("host_gallery", "");
                    }

                    // The result is serialized here, so callers receive JSON text and must parse
                    // it again to read fields.
                    return objEntireHostDetail.toString();
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return "";
    }

    /**
     * Mirrors parseHostDetail for a travel row, producing {"travel_detail": {...}, "reviews": ...}
     * as text, with going_to and departure/arrival fields in place of the host ones and no
     * gallery. Returns an empty string on null or empty input, a missing or empty list, a
     * non-object first row, or a JSONException.
     */
    public static String parseTravelDetail(String jsonString) {
        if (jsonString == null || "".equals(jsonString)) {
            return "";
        }

        try {
            JSONObject objRoot = new JSONObject(jsonString);
            JSONArray objRows_list = objRoot.optJSONArray("list");

            JSONArray objReviewArray;

            if (objRows_list != null && objRows_list.length() > 0) {
                JSONObject objTravelDetail = objRows_list.getJSONObject(0);
                if (objTravelDetail != null) {
                    JSONObject objPojoTravelDetail = new JSONObject();
                    // Unlike the host detail id, a missing or empty id is not replaced by "0"
                    // here; it stays an empty string.
                    objPojoTravelDetail.put("id", objTravelDetail.optString("id"));
                    objPojoTravelDetail.put("user_id", objTravelDetail.optString("user_id"));
                    objPojoTravelDetail.put("going_to_country", objTravelDetail.optString("going_to_country"));
                    objPojoTravelDetail.put("going_to_province", objTravelDetail.optString("going_to_province"));
                    objPojoTravelDetail.put("going_to_city", objTravelDetail.optString("going_to_city"));

                    objPojoTravelDetail.put("departure_date", objTravelDetail.optString("departure_date"));
                    objPojoTravelDetail.put("arrival_date", objTravelDetail.optString("arrival_date"));
                    objPojoTravelDetail.put("gender", objTravelDetail.optString("gender"));
                    objPojoTravelDetail.put("guest_count", objTravelDetail.optString("guest_count"));

                    objPojoTravelDetail.put("status", objTravelDetail.optString("status"));
                    objPojoTravelDetail.put("message", objTravelDetail.optString("message"));
                    objPojoTravelDetail.put("modify_date", objTravelDetail.optString("modify_date"));
                    objPojoTravelDetail.put("address", objTravelDetail.optString("address"));
                    objPojoTravelDetail.put("phone", objTravelDetail.optString("phone"));

                    objPojoTravelDetail.put("user_country", objTravelDetail.optString("user_country"));
                    objPojoTravelDetail.put("user_location", objTravelDetail.optString("user_location"));
                    objPojoTravelDetail.put("user_birthday", objTravelDetail.optString("user_birthday"));
                    objPojoTravelDetail.put("user_gender", objTravelDetail.optString("user_gender"));
                    objPojoTravelDetail.put("user_auth_flag", objTravelDetail.optString("user_auth_flag"));
                    objPojoTravelDetail.put("user_last_online", objTravelDetail.optString("user_last_online"));
                    objPojoTravelDetail.put("user_first_name", objTravelDetail.optString("user_first_name"));
                    objPojoTravelDetail.put("user_last_name", objTravelDetail.optString("user_last_name"));
                    objPojoTravelDetail.put("user_avartar_url", objTravelDetail.optString("user_avartar_url"));
                    objPojoTravelDetail.put("user_time_zone", objTravelDetail.optString("user_time_zone"));
                    objPojoTravelDetail.put("user_member_since", objTravelDetail.optString("user_member_since"));

                    objPojoTravelDetail.put("user_job", objTravelDetail.optString("user_job"));
                    objPojoTravelDetail.put("user_about", objTravelDetail.optString("user_about"));
                    objPojoTravelDetail.put("user_education", objTravelDetail.optString("user_education"));
                    objPojoTravelDetail.put("user_interest", objTravelDetail.optString("user_interest"));
                    objPojoTravelDetail.put("user_company", objTravelDetail.optString("user_company"));
                    objPojoTravelDetail.put("user_email", objTravelDetail.optString("user_email"));
                    objPojoTravelDetail.put("user_email_flag", objTravelDetail.optString("user_email_flag"));
                    objPojoTravelDetail.put("travel_bills", objTravelDetail.optString("travel_bills"));
                    objPojoTravelDetail.put("service", objTravelDetail.optString("service"));
                    objPojoTravelDetail.put("fluent_lang", objTravelDetail.optString("fluent_lang"));

                    objPojoTravelDetail.put("user_online_status", objTravelDetail.optString("user_online_status"));//user_online_status
                    objPojoTravelDetail.put("wallpaper_id", objTravelDetail.optString("wallpaper_id"));
                    objPojoTravelDetail.put("wallpaper_path", objTravelDetail.optString("wallpaper_path"));

                    objPojoTravelDetail.put("user_restrictions", objTravelDetail.optString("user_restrictions"));//user_restrictions
                    objPojoTravelDetail.put("user_susp", objTravelDetail.optString("user_susp"));//user_susp
                    objPojoTravelDetail.put("user_suspsrv", objTravelDetail.optString("user_suspsrv"));//user_suspsrv
                    objPojoTravelDetail.put("user_show_hide", objTravelDetail.optString("user_show_hide"));//user_show_hide

                    objPojoTravelDetail.put("user_profiletype", objTravelDetail.optString("user_profiletype"));//user_profiletype
                    objPojoTravelDetail.put("user_timeoffset", objTravelDetail.optString("user_timeoffset"));
                    objPojoTravelDetail.put("user_is_vip", objTravelDetail.optString("user_is_vip"));

                    // As in the host detail, a missing or non-array reviews value is replaced
                    // below by an empty string rather than an empty array.
                    objReviewArray = objTravelDetail.optJSONArray("reviews");

                    JSONObject objEntireTravelDetail = new JSONObject();

                    objEntireTravelDetail.put("travel_detail", objPojoTravelDetail);
                    if (objReviewArray != null) {
                        objEntireTravelDetail.put("reviews", objReviewArray);
                    } else {
                        objEntireTravelDetail.put("reviews", "");
                    }

                    return objEntireTravelDetail.toString();
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return "";
    }

    /**
     * Wraps every row of "list" as {"travel_id": id, "modify_date": ..., "travel_plan": row}; for
     * example a list of [{"id": 5, "modify_date": "m"}] gives [{"travel_id": "5", "modify_date":
     * "m", "travel_plan": {"id": 5, "modify_date": "m"}}]. Returns null, never an empty array,
     * when the text is null or empty, the list is missing or empty, or a JSONException occurs.
     */
    public static JSONArray parseTravelPlans(final String jsonString) {
        if (jsonString == null || "".equals(jsonString)) {
            return null;
        }

        try {
            JSONObject objRoot = new JSONObject(jsonString);
            JSONArray objRows_list = objRoot.optJSONArray("list");
            // The array is filled only inside the non-empty branch; an empty or missing list falls
            // through to the null return below.
            JSONArray travel_plans = new JSONArray();
            if (objRows_list != null && objRows_list.length() > 0) {

                if (objRows_list != null) {
                    for (int ick = 0; ick < objRows_list.length(); ick++) {
                        // If any row is not an object, getJSONObject throws and the whole call
                        // returns null, discarding the rows already wrapped.
                        JSONObject row = objRows_list.getJSONObject(ick);
                        if (row != null) {
                            JSONObject objTravelPlan = new JSONObject();
                            // id and modify_date go through optString, so missing values appear as
                            // empty strings while the full row is still kept under travel_plan.
                            objTravelPlan.put("travel_id", row.optString("id"));
                            objTravelPlan.put("modify_date", row.optString("modify_date"));
                            objTravelPlan.put("travel_plan", row);
                            travel_plans.put(objTravelPlan);
                        }
                    }
                }

                return travel_plans;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return null;
    }

    /**
     * Same shape as parseTravelPlans but with the keys host_id and host_plan; the same null
     * returns apply for empty input, a missing or empty list, or a JSONException.
     */
    public static JSONArray parseHostPlans(final String jsonString) {
        if (jsonString == null || "".equals(jsonString)) {
            return null;
        }

        try {
            JSONObject objRoot = new JSONObject(jsonString);
            JSONArray objRows_list = objRoot.optJSONArray("list");
            JSONArray host_plans = new JSONArray();
            if (objRows_list != null && objRows_list.length() > 0) {
                if (objRows_list != null) {
                    for (int ick = 0; ick < objRows_list.length(); ick++) {
                        // A single non-object row throws and makes the whole result null.
                        JSONObject row = objRows_list.getJSONObject(ick);
                        if (row != null) {
                            JSONObject objHostPlan = new JSONObject();
                            objHostPlan.put("host_id", row.optString("id"));
                            objHostPlan.put("modify_date", row.optString("modify_date"));
                            objHostPlan.put("host_plan", row);
                            host_plans.put(objHostPlan);
                        }
                    }
                }

                return host_plans;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return null;
    }

    /**
     * Wraps each row of "list" as {"bill_id": id, "host_pending": row}, without the modify_date
     * field the plan methods add. Returns null for null or empty text, a missing or empty list, or
     * a JSONException, including a row that is not an object.
     */
    public static JSONArray parseHostPending(String jsonString) {
        if (jsonString == null || "".equals(jsonString)) {
            return null;
        }

        try {

            JSONObject objRoot = new JSONObject(jsonString);
            JSONArray objRows_list = objRoot.optJSONArray("list");
            JSONArray pending_bills = new JSONArray();
            if (objRows_list != null && objRows_list.length() > 0) {
                if (objRows_list != null) {
                    for (int ick = 0; ick < objRows_list.length(); ick++) {
                        JSONObject row = objRows_list.getJSONObject(ick);
                        if (row != null) {
                            JSONObject objPendingBill = new JSONObject();
                            // bill_id is the row's id as a string, or an empty string when the row
                            // has none.
                            objPendingBill.put("bill_id", row.optString("id"));
                            objPendingBill.put("host_pending", row);
                            pending_bills.put(objPendingBill);
                        }
                    }
                }
                return pending_bills;
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }

        return null;
    }

    /**
     * Identical to parseHostPending except that each row sits under travel_pending; the same null
     * cases apply.
     */
    public static JSONArray parseTravelPending(String jsonString) {
        if (jsonString == null || "".equals(jsonString)) {
            return null;
        }

        try {

            JSONObject objRoot = new JSONObject(jsonString);
            JSONArray objRows_list = objRoot.optJSONArray("list");
            JSONArray pending_bills = new JSONArray();
            if (objRows_list != null && objRows_list.length() > 0) {
                if (objRows_list != null) {
                    for (int ick = 0; ick < objRows_list.length(); ick++) {
                        JSONObject row = objRows_list.getJSONObject(ick);
                        if (row != null) {
                            JSONObject objPendingBill = new JSONObject();
                            objPendingBill.put("bill_id", row.optString("id"));
                            objPendingBill.put("travel_pending", row);
                            pending_bills.put(objPendingBill);
                        }
                    }
                }
                return pending_bills;
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike the other methods, the input is the invite row itself rather than an object with a
     * "list" array. Returns the text of {"bill_id": id, "request_invite_detail": row}, or null for
     * null or empty text or text that does not parse as a JSON object.
     */
    public static String parseInviteDetail(String jsonString) {
        if (jsonString == null || "".equals(jsonString)) {
            return null;
        }

        try {
            JSONObject objRow = new JSONObject(jsonString);

            if (objRow != null) {
                JSONObject objInviteDetail = new JSONObject();
                // A missing id is written as an empty string, so bill_id is present in every
                // result.
                objInviteDetail.put("bill_id", objRow.optString("id"));
                objInviteDetail.put("request_invite_detail", objRow);

                return objInviteDetail.toString();
            }
        } catch (JSONException je) {
            // The JSONException is printed and swallowed, so callers see only the null return.
            je.printStackTrace();
        }

        return null;
    }
}
