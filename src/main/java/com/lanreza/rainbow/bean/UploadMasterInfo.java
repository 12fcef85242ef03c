/*
 * Holds one upload task: its id, target URL, token, state, timing and retry counters, speed, the
 * files to upload keyed by string, extra request parameters and client info text. It can cross
 * Binder as a Parcelable, the form UploadFileService2 uses, or go through Java serialization.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. Each map is
 * written as its size followed by that many key and value pairs.
 */
package com.lanreza.rainbow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UploadMasterInfo implements Parcelable, Serializable {

    public String id;

    public String uploadUrl;

    public String taskToken;

    public int state  = 1;


    public long totalUploadTime = 0;

    public int internalRetryTimes = 0;
    public int taskRetryTimes = 0;


    public float uploadSpeed = 0;

    /**
     * Each value is parceled with writeParcelable, so it carries its class name and may be null.
     */
    public Map<String, UploadSlaverInfo> uploadFiles = new HashMap<>();

    public Map<String, String> extRequestParam = new HashMap<>();

    public String clientInfos = "";



    public UploadMasterInfo() {
    }


    @Override
    public String toString() {
        return "UploadMasterInfo{" +
                "id=" + id +
                ", uploadUrl='" + uploadUrl + '\'' +
                ", taskToken='" + taskToken + '\'' +
                ", state=" + state +
                ", totalUploadTime=" + totalUploadTime +
                ", internalRetryTimes=" + internalRetryTimes +
                ", taskRetryTimes=" + taskRetryTimes +
                ", uploadSpeed=" + uploadSpeed +
                ", uploadFiles=" + uploadFiles +
                ", extRequestParam=" + extRequestParam +
                ", clientInfos='" + clientInfos + '\'' +
                '}';
    }

    protected UploadMasterInfo(Parcel in) {
        id = in.readString();
        uploadUrl = in.readString();
        taskToken = in.readString();
        state = in.readInt();
        totalUploadTime = in.readLong();
        internalRetryTimes = in.readInt();
        taskRetryTimes = in.readInt();
        uploadSpeed = in.readFloat();
        // The count written by writeToParcel sizes the map and drives the loop. A count of 0
        // leaves an empty map, so the map is not null after unparceling.
        int cc = in.readInt();
        uploadFiles = new HashMap<>(cc);
        for (int i = 0; i < cc; ++i) {
            String k = in.readString();
            // readParcelable needs a class loader that can see UploadSlaverInfo, because the
            // parcel stores the class name and not the CREATOR.
            UploadSlaverInfo si = in.readParcelable(UploadSlaverInfo.class.getClassLoader());
            uploadFiles.put(k, si);
        }
        cc = in.readInt();
        extRequestParam = new HashMap<>(cc);
        for (int i = 0; i < cc; ++i) {
            String k = in.readString();
            String v = in.readString();
            extRequestParam.put(k, v);
        }
        clientInfos = in.readString();
    }

    /**
     * Required by Parcelable; the stub and the proxy call it to rebuild tasks from a parcel.
     */
    public static final Creator<UploadMasterInfo> CREATOR = new Creator<UploadMasterInfo>() {
        @Override
        public UploadMasterInfo createFromParcel(Parcel in) {
            return new UploadMasterInfo(in);
        }

        @Override
        public UploadMasterInfo[] newArray(int size) {
            return new UploadMasterInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uploadUrl);
        dest.writeString(taskToken);
        dest.writeInt(state);
        dest.writeLong(totalUploadTime);
        dest.writeInt(internalRetryTimes);
        dest.writeInt(taskRetryTimes);
        dest.writeFloat(uploadSpeed);
        // Entries are written in HashMap iteration order, which is fine because the reader
        // rebuilds each map by key.
        dest.writeInt(uploadFiles.size());
        for (Map.Entry<String, UploadSlaverInfo> e : uploadFiles.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeParcelable(e.getValue(), flags);
        }
        dest.writeInt(extRequestParam.size());
        for (Map.Entry<String, String> e : extRequestParam.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
        dest.writeString(clientInfos);
    }
}
