/*
 * Holds the data section of one FCM message as five strings plus an int, filled only through
 * fromMap or fromBundle. Both factories read the same keys and turn a missing or empty string into
 * "", so the getters of a factory-built instance never return null. The "type" key is parsed into
 * legacyType, with -1 passed as the default. equals and hashCode compare all six fields, so a Map
 * and a Bundle holding the same entries give equal objects.
 */
package com.uc.base.push.gcm.fcm;

import android.os.Bundle;

import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.StringUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * FCM消息Data字段数据
 */
public class FcmPayloadData implements Serializable {

    /**
     * Fixed serialization id, so a stored instance can still be read back while the field layout
     * is unchanged.
     */
    private static final long serialVersionUID = 5969886641393058215L;

    private String messageId = "";
    private String pushType = "";
    private String pushSubType = "";
    private String extraInfo = "";
    private String body = "";
    /**
     * Stays 0 only for an instance made directly through the protected constructor; both factories
     * always overwrite it.
     */
    private int legacyType = 0;

    /**
     * Leaves every string "" and legacyType 0; subclasses can start from these values.
     */
    protected FcmPayloadData() {}

    public static FcmPayloadData fromMap(Map<String, String> data) {
        FcmPayloadData payload = new FcmPayloadData();
        // Each key is looked up twice: once for the emptiness test and once for the value. A null
        // map throws NullPointerException on the first get.
        payload.messageId = StringUtils.isEmpty(data.get("messageId")) ? "" : data.get("messageId");
        payload.body = StringUtils.isEmpty(data.get("body")) ? "" : data.get("body");
        payload.extraInfo = StringUtils.isEmpty(data.get("extraInfo")) ? "" : data.get("extraInfo");
        payload.pushType = StringUtils.isEmpty(data.get("pushType")) ? "" : data.get("pushType");
        payload.pushSubType = StringUtils.isEmpty(data.get("pushSubType")) ? "" : data.get("pushSubType");
        // The source key is "type", not "legacyType".
        payload.legacyType = DeviceUtils.parseIntOrDefault(data.get("type"), -1);
        return payload;
    }

    public static FcmPayloadData fromBundle(Bundle data) {
        FcmPayloadData payload = new FcmPayloadData();
        // Bundle.getString returns null for an absent key, and the emptiness test maps that to "",
        // as the Map path does.
        payload.messageId = StringUtils.isEmpty(data.getString("messageId")) ? "" : data.getString("messageId");
        payload.body = StringUtils.isEmpty(data.getString("body")) ? "" : data.getString("body");
        payload.extraInfo = StringUtils.isEmpty(data.getString("extraInfo")) ? "" : data.getString("extraInfo");
        payload.pushType = StringUtils.isEmpty(data.getString("pushType")) ? "" : data.getString("pushType");
        payload.pushSubType = StringUtils.isEmpty(data.getString("pushSubType")) ? "" : data.getString("pushSubType");
        payload.legacyType = DeviceUtils.parseIntOrDefault(data.getString("type"), -1);
        return payload;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPushType() {
        return pushType;
    }

    public String getPushSubType() {
        return pushSubType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getBody() {
        return body;
    }

    public int getLegacyType() {
        return legacyType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof FcmPayloadData)) return false;
        FcmPayloadData other = (FcmPayloadData) o;
        // canEqual lets a subclass that overrides it refuse equality with a base instance, so
        // equals stays symmetric.
        if (!other.canEqual(this)) return false;
        Object this$messageId = this.getMessageId();
        Object other$messageId = other.getMessageId();
        if (this$messageId == null ? other$messageId != null : !this$messageId.equals(other$messageId)) return false;
        Object this$pushType = this.getPushType();
        Object other$pushType = other.getPushType();
        if (this$pushType == null ? other$pushType != null : !this$pushType.equals(other$pushType)) return false;
        Object this$pushSubType = this.getPushSubType();
        Object other$pushSubType = other.getPushSubType();
        if (this$pushSubType == null ? other$pushSubType != null : !this$pushSubType.equals(other$pushSubType))
            return false;
        Object this$extraInfo = this.getExtraInfo();
        Object other$extraInfo = other.getExtraInfo();
        if (this$extraInfo == null ? other$extraInfo != null : !this$extraInfo.equals(other$extraInfo)) return false;
        Object this$body = this.getBody();
        Object other$body = other.getBody();
        if (this$body == null ? other$body != null : !this$body.equals(other$body)) return false;
        if (this.getLegacyType() != other.getLegacyType()) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof FcmPayloadData;
    }

    @Override
    public int hashCode() {
        // With every string empty ("".hashCode() is 0), the first five steps give 59, 3481,
        // 205379, 12117361 and 714924299. The last multiply by 59 then wraps past the int range,
        // which does no harm to a hash.
        final int PRIME = 59;
        int result = 1;
        Object $messageId = this.getMessageId();
        result = result * PRIME + ($messageId == null ? 43 : $messageId.hashCode());
        Object $pushType = this.getPushType();
        result = result * PRIME + ($pushType == null ? 43 : $pushType.hashCode());
        Object $pushSubType = this.getPushSubType();
        result = result * PRIME + ($pushSubType == null ? 43 : $pushSubType.hashCode());
        Object $extraInfo = this.getExtraInfo();
        result = result * PRIME + ($extraInfo == null ? 43 : $extraInfo.hashCode());
        Object $body = this.getBody();
        result = result * PRIME + ($body == null ? 43 : $body.hashCode());
        result = result * PRIME + this.getLegacyType();
        return result;
    }

    @Override
    public String toString() {
        return "FCMPayloadData(messageId=" + this.getMessageId() + ", pushType=" + this.getPushType() + ", pushSubType=" + this.getPushSubType() + ", extraInfo=" + this.getExtraInfo() + ", body=" + this.getBody() + ", legacyType=" + this.getLegacyType() + ")";
    }
}
