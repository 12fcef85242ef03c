/*
 * Holds a push message whose display details (item, style, position, timing window, picture,
 * tracking ids, style object) come from a JSON payload decoded into TrumpetPushPayload.
 * loadByPullData copies the shared base fields from pulled data and then decodes the payload
 * string. toCache stores the re-encoded payload in the cache record's url slot, and loadCache
 * decodes it from there. Each accessor checks first for a missing payload, giving 0 for numbers
 * and null for the style object. Equality and hashing cover the base class fields as well as the
 * payload.
 */
package com.uc.base.push.bean;

import android.support.annotation.Keep;

import com.uc.base.net.json.JsonHelper;
import com.uc.base.net.model.PullData;
import com.uc.base.push.provider.cache.PushCacheRecord;
import com.uc.base.push.style.PushStyle;
import com.uc.vmlite.utils.TextFormatUtils;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TrumpetPushData extends AbsPushData {

    private static final long serialVersionUID = 1913500273280857701L;

    /**
     * Stays null until loadPayload succeeds, and every payload-backed getter checks for it.
     */
    private TrumpetPushPayload payload;

    @Override
    public void loadCache(PushCacheRecord cache) {
        super.loadCache(cache);
        // The url column carries payload JSON, which toCache writes.
        loadPayload(cache.getUrl());
    }

    @Override
    public PushCacheRecord toCache() {
        PushCacheRecord record = super.toCache();
        // The superclass fills the base fields; the url slot is then replaced with the payload
        // JSON so that loadCache can rebuild the payload.
        record.setUrl(toPayload());
        return record;
    }

    @Override
    public void loadByPullData(PullData data) {
        setBizType(data.getBizType());
        setCreateTime(data.getCTime());
        setLanding(data.getLanding());

        setTitle(data.getShowTitle());
        setDesc(data.getDesc());

        setSeq(data.getSeq());
        // The erase id is taken from bizId, matching generateEraseId, so both paths give the same
        // value.
        setEraseId(data.getBizId());

        setSource(data.getSource());
        setExtraInfo(data.getExtraInfo());

        setBizId(data.getBizId());
        setBatchId(data.getBatchId());
        setTag(data.getTag());

        // Decoding comes after every base field is set, so a bad payload string only affects the
        // payload getters.
        loadPayload(data.getPayload());
    }

    @Override
    public String generateEraseId() {
        return getBizId();
    }

    @Override
    public PushStyle getStyleInfo() {
        return payload == null ? null : payload.getStyleInfo();
    }

    @Override
    public void loadPayload(String payload) {
        try {
            // Any decoding exception is printed and swallowed, and the field keeps what it held
            // before, so a failed reload does not reset it to null.
            this.payload = JsonHelper.getInstance().fromJson(payload, TrumpetPushPayload.class);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public String toPayload() {
        // A missing payload and a failed encode both give "", so callers cannot tell them apart.
        if (payload == null) {
            return "";
        }
        String payloadJson = "";
        try {
            payloadJson = JsonHelper.getInstance().toJson(payload);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return payloadJson;
    }

    /**
     * A return of 0 stands both for no payload and for a decoded id of 0.
     */
    public int getId() {
        return payload == null ? 0 : payload.getId();
    }

    public String getItemId() {
        // With no payload loaded, null is passed to nullToEmpty; the text getters below follow the
        // same pattern.
        return TextFormatUtils.nullToEmpty(payload == null ? null : payload.getItemId());
    }

    public String getStyle() {
        return TextFormatUtils.nullToEmpty(payload == null ? null : payload.getStyle());
    }

    public String getShowType() {
        return TextFormatUtils.nullToEmpty(payload == null ? null : payload.getShowType());
    }

    public String getShowPos() {
        return TextFormatUtils.nullToEmpty(payload == null ? null : payload.getShowPos());
    }

    public String getShowFloat() {
        return TextFormatUtils.nullToEmpty(payload == null ? null : payload.getShowFloat());
    }

    public long getShowBegin() {
        // The bounds of the timing window read 0L when nothing has been decoded, and getShowEnd
        // behaves the same way.
        return payload == null ? 0L : payload.getShowBegin();
    }

    public long getShowEnd() {
        return payload == null ? 0L : payload.getShowEnd();
    }

    public String getPic() {
        return TextFormatUtils.nullToEmpty(payload == null ? null : payload.getPic());
    }

    public String getType() {
        return TextFormatUtils.nullToEmpty(payload == null ? null : payload.getType());
    }

    public String getKey() {
        return TextFormatUtils.nullToEmpty(payload == null ? null : payload.getKey());
    }

    public String getAbTag() {
        return TextFormatUtils.nullToEmpty(payload == null ? null : payload.getAbTag());
    }

    public String getRecoId() {
        return TextFormatUtils.nullToEmpty(payload == null ? null : payload.getRecoId());
    }

    public String getLastId() {
        return TextFormatUtils.nullToEmpty(payload == null ? null : payload.getLastId());
    }

    @Data
    @Keep
    public static class TrumpetPushPayload implements Serializable {
        private static final long serialVersionUID = 1224989662993364216L;

        public int id = 0;
        public String itemId = "";
        public String style = "";
        public String showType = "";
        public String showPos = "";
        public String showFloat = "";
        public long showBegin = 0L;
        public long showEnd = 0L;
        public String pic = "";
        public String type = "";
        public String key = "";
        public String abTag = "";
        public String recoId = "";
        public String lastId = "";
        /**
         * Nested style object returned by the outer getStyleInfo; unlike the other fields, it has
         * no default value.
         */
        public PushStyle styleInfo;

    }
}
