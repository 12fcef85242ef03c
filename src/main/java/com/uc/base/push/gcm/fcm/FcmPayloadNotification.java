/*
 * Keeps the title and body of an FCM notification. The constructor turns a null or empty argument
 * into "", and there are no setters, so both values are fixed and never null once built. Equality
 * and hash use both fields.
 */
package com.uc.base.push.gcm.fcm;

import com.uc.vmlite.utils.StringUtils;

import java.io.Serializable;

/**
 * FCM消息Notification字段数据
 */
public class FcmPayloadNotification implements Serializable {

    private static final long serialVersionUID = 5964886641393058215L;

    private String title;
    private String body;

    /**
     * Example: new FcmPayloadNotification(null, "hi") gives title "" and body "hi".
     */
    public FcmPayloadNotification(String title, String body) {
        this.title = StringUtils.isEmpty(title) ? "" : title;
        this.body = StringUtils.isEmpty(body) ? "" : body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof FcmPayloadNotification)) return false;
        FcmPayloadNotification other = (FcmPayloadNotification) o;
        // canEqual lets a subclass that overrides it refuse equality with a base instance, so
        // equals stays symmetric.
        if (!other.canEqual(this)) return false;
        Object this$title = this.getTitle();
        Object other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        Object this$body = this.getBody();
        Object other$body = other.getBody();
        if (this$body == null ? other$body != null : !this$body.equals(other$body)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof FcmPayloadNotification;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $title = this.getTitle();
        // For two empty strings the result is 1*59+0 = 59, then 59*59+0 = 3481.
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        Object $body = this.getBody();
        result = result * PRIME + ($body == null ? 43 : $body.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "FCMPayloadNotification(title=" + this.getTitle() + ", body=" + this.getBody() + ")";
    }
}
