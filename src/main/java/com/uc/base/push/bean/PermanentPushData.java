/*
 * Models a long-lived push message whose extra settings (display window, control value, style)
 * live in a JSON payload object. Pulled data fills the shared base fields, then loadPayload parses
 * the payload string. toCache and loadCache carry that payload as JSON in the cache record's url
 * slot, so a record written by toCache can be read back by loadCache. Getters backed by the
 * payload return 0 or null until a payload has been parsed.
 */
package com.uc.base.push.bean;

import com.uc.base.net.json.JsonHelper;
import com.uc.base.net.model.PullData;
import com.uc.base.push.provider.cache.PushCacheRecord;
import com.uc.base.push.style.PushStyle;

import java.io.Serializable;

import lombok.Data;

/**
 * 永久性推送数据
 */
public class PermanentPushData extends AbsPushData {

    private static final long serialVersionUID = -3266294689991942133L;

    @Override
    public PushCacheRecord toCache() {
        // The base fields are filled first; only the url slot is then overwritten, and it holds
        // the payload JSON rather than a link.
        PushCacheRecord record = super.toCache();
        record.setUrl(toPayload());
        return record;
    }

    @Override
    public void loadCache(PushCacheRecord cache) {
        super.loadCache(cache);
        // Mirrors toCache: the url slot is read back as payload JSON.
        loadPayload(cache.getUrl());
    }

    @Override
    public void loadByPullData(PullData data) {
        setBizType(data.getBizType());
        setCreateTime(data.getCTime());
        setLanding(data.getLanding());

        setTitle(data.getShowTitle());
        setDesc(data.getDesc());

        setSeq(data.getSeq());
        // The erase id is the business id, the same value that generateEraseId returns.
        setEraseId(data.getBizId());

        setSource(data.getSource());
        setExtraInfo(data.getExtraInfo());

        setBizId(data.getBizId());
        setBatchId(data.getBatchId());
        setTag(data.getTag());

        // The payload is parsed last, so a parse failure leaves the base fields already copied in
        // place.
        loadPayload(data.getPayload());
    }

    private PermanentPushPayload payload;

    /**
     * eraseId 使用 bizId。
     *
     * @return 返回 eraseId
     */
    @Override
    public String generateEraseId() {
        return getBizId();
    }

    @Override
    public void loadPayload(String payload) {
        try {
            // On any exception the stack trace is printed and the previous payload stays, so a
            // failed reload does not clear it.
            this.payload = JsonHelper.fromJson(payload, PermanentPushPayload.class);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public String toPayload() {
        // A missing payload serializes to "", and so does a serialization error.
        if (payload == null) {
            return "";
        }
        String payloadJson = "";
        try {
            payloadJson = JsonHelper.toJson(payload);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return payloadJson;
    }

    public long getShowBegin() {
        if (payload != null) {
            return payload.getShowBegin();
        }
        // A return of 0 means no payload was loaded, which cannot be told apart from a payload
        // whose value is 0.
        return 0;
    }

    public long getShowEnd() {
        if (payload != null) {
            return payload.getShowEnd();
        }
        return 0;
    }

    public int getControl() {
        if (payload != null) {
            return payload.getControl();
        }
        return 0;
    }

    @Override
    public PushStyle getStyleInfo() {
        return payload == null ? null : payload.getStyleInfo();
    }

    @Data
    public static class PermanentPushPayload implements Serializable {

        private static final long serialVersionUID = -3964074276400793195L;

        /**
         * 推送开始时间
         */
        public long showBegin = 0;
        /**
         * 推送截止时间
         */
        public long showEnd = 0;
        /**
         * 控制字
         */
        public int control = 0;

        public PushStyle styleInfo;
    }
}
