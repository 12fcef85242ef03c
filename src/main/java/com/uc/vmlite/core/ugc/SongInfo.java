/*
 * Song metadata that can be serialized and built from a server JSON object.
 */
package com.uc.vmlite.core.ugc;

import java.io.Serializable;

import org.json.JSONObject;

public class SongInfo implements Serializable {
    
    public int songId;
    public String title;
    public String singer;
    public String poster;
    public String url;
    public long fileSize;
    public int durationMs;
    public int recommendFlag;
    public long startPos;

    /**
     * poster starts non-null, though fromJson replaces it with the JSON value.
     */
    public SongInfo() {
        poster = "";
    }

    public static SongInfo fromJson(JSONObject json) {
        SongInfo info = new SongInfo();
        info.songId = json.optInt("id");
        info.title = json.optString("title");
        info.singer = json.optString("singer");
        info.poster = json.optString("poster");
        info.url = json.optString("url");
        info.fileSize = json.optLong("filesize");
        // The JSON duration is in seconds and converted to milliseconds: 30 becomes 30000; missing
        // numeric keys give 0.
        info.durationMs = json.optInt("duration") * 1000;
        info.recommendFlag = json.optInt("recommend");
        info.startPos = json.optLong("start_pos");
        return info;
    }
}
