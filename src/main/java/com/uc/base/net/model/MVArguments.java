package com.uc.base.net.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The MV template that the editor opens: its id, name, cover image, zip url and MD5, its position in
 * the list, and a shared image that prefills the first picture.
 */
public class MVArguments implements Parcelable {
    public String id;
    public String name;
    public String image;
    public String downloadUrl;
    public String MD5;
    public int position;
    public String shareImagePath;

    public MVArguments() {
    }

    protected MVArguments(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readString();
        downloadUrl = in.readString();
        MD5 = in.readString();
        position = in.readInt();
        shareImagePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(downloadUrl);
        dest.writeString(MD5);
        dest.writeInt(position);
        dest.writeString(shareImagePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MVArguments> CREATOR = new Creator<MVArguments>() {
        @Override
        public MVArguments createFromParcel(Parcel in) {
            return new MVArguments(in);
        }

        @Override
        public MVArguments[] newArray(int size) {
            return new MVArguments[size];
        }
    };
}
