package com.uc.base.net.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture slot of an MV template: its file name and size, the local picture it shows, whether it is
 * still a default placeholder and whether the user changed it.
 */
public class TemplatePicture implements Parcelable {
    public String name;
    public int width;
    public int height;
    public String localPath;
    public boolean defaultPic;
    public boolean isChanged;

    public TemplatePicture() {
    }

    protected TemplatePicture(Parcel in) {
        name = in.readString();
        width = in.readInt();
        height = in.readInt();
        localPath = in.readString();
        defaultPic = in.readByte() != 0;
        isChanged = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(localPath);
        dest.writeByte((byte) (defaultPic ? 1 : 0));
        dest.writeByte((byte) (isChanged ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TemplatePicture> CREATOR = new Creator<TemplatePicture>() {
        @Override
        public TemplatePicture createFromParcel(Parcel in) {
            return new TemplatePicture(in);
        }

        @Override
        public TemplatePicture[] newArray(int size) {
            return new TemplatePicture[size];
        }
    };
}
