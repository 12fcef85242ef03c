/*
 * Wraps one FCM message as a PushAdapter: the payload data, the notification and an int type. The
 * constructor copies the displayable text out of the parts once. Title and subtitle come from the
 * notification, and body comes from the data. These copies are not refreshed afterwards.
 * PushRouter casts a request's adapter to this type and reads getBody and getData().getExtraInfo()
 * from it.
 */
package com.uc.base.push.gcm.fcm;

import com.uc.base.push.legacy.PushAdapter;

/**
 * FCM推送数据结构
 */
public class FcmPushData implements PushAdapter {

    private static final long serialVersionUID = 5964886641293058215L;

    private String title;
    private String subTitle;
    /**
     * Taken from the data's body. It stays null, not "", when no data object is given.
     */
    private String body;
    private FcmPayloadData data;
    private FcmPayloadNotification notification;
    /**
     * Only stored, compared, hashed and printed in this class.
     */
    private int fcmType;

    public FcmPushData(FcmPayloadData data, FcmPayloadNotification notification, int fcmType) {
        this.data = data;
        this.notification = notification;
        this.fcmType = fcmType;

        // A null data leaves body null; getData then also returns null, which PushRouter checks
        // for.
        if (data != null) {
            body = data.getBody();
        }

        if (notification != null) {
            title = notification.getTitle();
            // The subtitle is the notification's body, which is a separate text from the data's
            // body stored in the body field.
            subTitle = notification.getBody();
        } else {
            // Without a notification, title and subtitle become "" rather than null, unlike body.
            title = "";
            subTitle = "";
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getBody() {
        return body;
    }

    public FcmPayloadData getData() {
        return data;
    }

    public FcmPayloadNotification getNotification() {
        return notification;
    }

    public int getFcmType() {
        return fcmType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof FcmPushData)) return false;
        FcmPushData other = (FcmPushData) o;
        // canEqual lets a subclass that overrides it refuse equality with a base instance, so
        // equals stays symmetric.
        if (!other.canEqual(this)) return false;
        Object this$title = this.getTitle();
        Object other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        Object this$subTitle = this.getSubTitle();
        Object other$subTitle = other.getSubTitle();
        if (this$subTitle == null ? other$subTitle != null : !this$subTitle.equals(other$subTitle)) return false;
        Object this$body = this.getBody();
        Object other$body = other.getBody();
        if (this$body == null ? other$body != null : !this$body.equals(other$body)) return false;
        Object this$data = this.getData();
        Object other$data = other.getData();
        // Delegates to FcmPayloadData's field-by-field equals, so two wrappers around separately
        // built but equal payloads compare equal.
        if (this$data == null ? other$data != null : !this$data.equals(other$data)) return false;
        Object this$notification = this.getNotification();
        Object other$notification = other.getNotification();
        if (this$notification == null ? other$notification != null : !this$notification.equals(other$notification))
            return false;
        if (this.getFcmType() != other.getFcmType()) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof FcmPushData;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        Object $subTitle = this.getSubTitle();
        result = result * PRIME + ($subTitle == null ? 43 : $subTitle.hashCode());
        Object $body = this.getBody();
        result = result * PRIME + ($body == null ? 43 : $body.hashCode());
        Object $data = this.getData();
        result = result * PRIME + ($data == null ? 43 : $data.hashCode());
        Object $notification = this.getNotification();
        result = result * PRIME + ($notification == null ? 43 : $notification.hashCode());
        // fcmType is added last, so wrappers that differ only in type differ by that amount in the
        // final hash.
        result = result * PRIME + this.getFcmType();
        return result;
    }

    @Override
    public String toString() {
        return "FCMPushData(title=" + this.getTitle() + ", subTitle=" + this.getSubTitle() + ", body=" + this.getBody() + ", data=" + this.getData() + ", notification=" + this.getNotification() + ", fcmType=" + this.getFcmType() + ")";
    }
}
