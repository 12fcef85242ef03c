/*
 * Describes one file within an upload task: its URL, chunk tokens, MIME type, path, name, MD5
 * text, chunk count and size, plus extra request parameters. UploadMasterInfo parcels it inside
 * its uploadFiles map through writeToParcel and the Parcel constructor, which must list the fields
 * in the same order.
 */
package com.lanreza.rainbow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadSlaverInfo implements Parcelable, Serializable {
    public String uploadUrl;

    /**
     * Written with writeStringList and read with createStringArrayList, so a null list stays null
     * and any other list comes back as a new ArrayList.
     */
    public List<String> uploadChunkToken;

    public String mimeType;

    public String filePath;

    public String fileName;

    public String fileMd5;

    public int chunkNumber;

    public long fileSize;

    public Map<String, String> extRequestParam = new HashMap<>();

    public UploadSlaverInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; any change to one must be mirrored
     * in the other, or every later field is read from the wrong position.
     */
    protected UploadSlaverInfo(Parcel in) {
        uploadUrl = in.readString();
        uploadChunkToken = in.createStringArrayList();
        mimeType = in.readString();
        filePath = in.readString();
        fileName = in.readString();
        fileMd5 = in.readString();
        chunkNumber = in.readInt();
        fileSize = in.readLong();
    }

    public static final Creator<UploadSlaverInfo> CREATOR = new Creator<UploadSlaverInfo>() {
        @Override
        public UploadSlaverInfo createFromParcel(Parcel in) {
            return new UploadSlaverInfo(in);
        }

        @Override
        public UploadSlaverInfo[] newArray(int size) {
            return new UploadSlaverInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uploadUrl);
        dest.writeStringList(uploadChunkToken);
        dest.writeString(mimeType);
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeString(fileMd5);
        dest.writeInt(chunkNumber);
        dest.writeLong(fileSize);
    }

    @Override
    public String toString() {
        return "UploadSlaverInfo{" +
                "uploadUrl='" + uploadUrl + '\'' +
                ", uploadChunkToken=" + uploadChunkToken +
                ", mimeType='" + mimeType + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", chunkNumber=" + chunkNumber +
                ", fileSize=" + fileSize +
                ", extRequestParam=" + extRequestParam +
                '}';
    }
}
