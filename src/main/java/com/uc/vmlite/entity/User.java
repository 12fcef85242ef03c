/*
 * Holds an account's fields. It is built either by the constructor, which takes seven core fields,
 * or by parseFromJson from a server object that also carries the notice and hometown fields. Among
 * the private fields, only rs can change afterwards, through setRs.
 */
package com.uc.vmlite.entity;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An account: the logged-in user that LoginHelper stores, or a user named in a notice or feed.
 * The hometown fields are public and may be empty; rs is the follow relation, "0" when not
 * followed.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 5288016637405386734L;
    private String uid;
    private String ticket;
    private String nickname;
    private String avatar_url;
    private String gender;
    private String identity_type;
    private String biography;
    /**
     * Defaults to "0" so a user built by the constructor reads as not followed until setRs or
     * parsing sets it.
     */
    private String rs = "0";
    private String comment;
    private String cid;
    private String followSource;
    public String birthday;
    public String countryId;
    public String countryCode;
    public String countryName;
    public String provinceId;
    public String provinceName;
    public String cityId;
    public String cityName;

    public User(String uid, String ticket, String nickname, String avatar_url, String gender,
                String identity_type, String biography) {
        this.uid = uid;
        this.ticket = ticket;
        this.nickname = nickname;
        this.avatar_url = avatar_url;
        this.gender = gender;
        this.identity_type = identity_type;
        this.biography = biography;
    }

    /**
     * Reads a user object of the server: the account fields, the optional hometown with its
     * country, province and city, and the notice fields. Returns null without a uid.
     */
    public static User parseFromJson(JSONObject obj) {
        // org.json's optString returns an empty string for a missing key, so an object without
        // uid, or with uid "", yields null.
        if (obj == null || TextUtils.isEmpty(obj.optString("uid"))) {
            return null;
        }
        // Missing string fields become "" rather than null, because optString fills them that way.
        User user = new User(obj.optString("uid"), obj.optString("ticket"),
                obj.optString("nickname"), obj.optString("avatar_url"), obj.optString("gender"),
                obj.optString("identity_type"), obj.optString("biography"));
        user.birthday = obj.optString("birthday");
        // The default keeps "0" when rs is absent, matching the field default; for example,
        // {"uid":"7"} gives rs "0".
        user.rs = obj.optString("rs", "0");
        user.comment = obj.optString("comment");
        user.cid = obj.optString("cid");
        user.followSource = obj.optString("follow_source");
        JSONObject hometown = obj.optJSONObject("hometown");
        // Without a hometown object, all seven hometown fields stay null; a hometown missing only
        // its province leaves provinceId and provinceName null while the country and city parts
        // are still read.
        if (hometown != null) {
            JSONObject country = hometown.optJSONObject("country");
            if (country != null) {
                user.countryId = country.optString("id");
                user.countryCode = country.optString("code");
                user.countryName = country.optString("name");
            }
            JSONObject province = hometown.optJSONObject("province");
            if (province != null) {
                user.provinceId = province.optString("id");
                user.provinceName = province.optString("name");
            }
            JSONObject city = hometown.optJSONObject("city");
            if (city != null) {
                user.cityId = city.optString("id");
                user.cityName = city.optString("name");
            }
        }
        return user;
    }

    public String getUid() {
        return uid;
    }

    public String getTicket() {
        return ticket;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getGender() {
        return gender;
    }

    public String getIdentity_type() {
        return identity_type;
    }

    public String getBiography() {
        return biography;
    }

    public String getRs() {
        return rs;
    }

    /**
     * The only setter; every other private field is fixed once the user is constructed or parsed.
     */
    public void setRs(String rs) {
        this.rs = rs;
    }

    public String getComment() {
        return comment;
    }

    public String getCid() {
        return cid;
    }

    public String getFollowSource() {
        return followSource;
    }
}
