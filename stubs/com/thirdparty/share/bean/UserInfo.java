/*
 * Stand-in for the maker's share and sign-in SDK (com.thirdparty.share): the profile of a signed-in
 * account.
 */
package com.thirdparty.share.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final String userId;
    private final String name;
    private final String avatar;
    private String token;

    public UserInfo(String userId, String name, String avatar) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", userId);
            json.put("name", name);
            json.put("avatar", avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
