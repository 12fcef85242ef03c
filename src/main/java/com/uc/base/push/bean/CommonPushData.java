/*
 * Concrete push message whose extra content is a JSON object parsed into CommonPushPayload through
 * JsonHelper. On top of the base column mapping, it stores that JSON in the cache record's url
 * column and parses it back on load. Its style comes from the payload rather than from the base
 * styleInfo field.
 */
package com.uc.base.push.bean;

import android.support.annotation.Keep;

import com.uc.base.net.json.JsonHelper;
import com.uc.base.net.model.PullData;
import com.uc.base.push.provider.cache.PushCacheRecord;
import com.uc.base.push.style.PushStyle;
import com.uc.vmlite.utils.TextFormatUtils;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

public class CommonPushData extends AbsPushData {
    private static final long serialVersionUID = -3979076030212701714L;
    @Setter
    @Getter
    private CommonPushPayload payload;

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof CommonPushData;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CommonPushData)) return false;
        final CommonPushData other = (CommonPushData) o;
        if (!other.canEqual(this)) return false;
        // Base fields are compared after the subclass check, and the base comparison uses the
        // payload-derived style through getStyleInfo.
        if (!super.equals(o)) return false;
        final Object this$payload = this.getPayload();
        final Object other$payload = other.getPayload();
        return this$payload == null ? other$payload == null : this$payload.equals(other$payload);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $payload = this.getPayload();
        result = result * PRIME + ($payload == null ? 43 : $payload.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Only the payload is printed; base fields are left out.
        return "CommonPushData(payload=" + this.getPayload() + ")";
    }

    @Override
    public PushCacheRecord toCache() {
        PushCacheRecord pushCacheRecord = super.toCache();
        // Stores the payload JSON in the url column, or "" when there is no payload or
        // serialization fails.
        pushCacheRecord.setUrl(toPayload());
        return pushCacheRecord;
    }

    @Override
    public void loadCache(PushCacheRecord record) {
        super.loadCache(record);
        // Must run after super.loadCache; if the stored JSON does not parse, payload keeps its
        // previous value.
        loadPayload(record.getUrl());
    }

    @Override
    public void loadByPullData(PullData pullData) {
        setBizType(pullData.getBizType());
        setCreateTime(pullData.getCTime());
        setLanding(pullData.getLanding());
        setTitle(pullData.getShowTitle());
        setDesc(pullData.getDesc());
        setSeq(pullData.getSeq());
        // eraseId is set to bizId, the same value that generateEraseId returns.
        setEraseId(pullData.getBizId());
        setSource(pullData.getSource());
        setExtraInfo(pullData.getExtraInfo());
        setBizId(pullData.getBizId());
        setBatchId(pullData.getBatchId());
        setTag(pullData.getTag());

        loadPayload(pullData.getPayload());
    }

    @Override
    public void loadPayload(String str) {
        try {
            payload = JsonHelper.getInstance().fromJson(str, CommonPushPayload.class);
        } catch (Throwable r) {
            r.printStackTrace();
        }
    }

    @Override
    public String toPayload() {
        if (payload == null) {
            return "";
        }

        try {
            return JsonHelper.getInstance().toJson(payload);
        } catch (Throwable r) {
            r.printStackTrace();
        }

        return "";
    }

    @Override
    public String generateEraseId() {
        return getBizId();
    }

    /**
     * Ignores the base styleInfo field, so setStyleInfo has no effect on what this getter returns.
     */
    @Override
    public PushStyle getStyleInfo() {
        return payload != null ? payload.styleInfo : null;
    }

    @Keep
    public class CommonPushPayload implements Serializable {
        private static final long serialVersionUID = -6527098033922791199L;
        public String pic;
        public String vid;
        public int count;

        PushStyle styleInfo;
    }

    /**
     * Returns "" when either the payload or its pic is null; getVid behaves the same way.
     */
    public String getPic() {
        return TextFormatUtils.nullToEmpty(payload != null ? payload.pic : null);
    }

    public String getVid() {
        return TextFormatUtils.nullToEmpty(payload != null ? payload.vid : null);
    }
}
