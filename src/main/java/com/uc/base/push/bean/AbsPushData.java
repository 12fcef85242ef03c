/*
 * Serializable base for a push message that holds the fields shared by every push kind, while
 * subclasses fill them from PullData and own a payload string. toCache and loadCache map those
 * fields onto PushCacheRecord columns whose names do not match the fields, so the two methods must
 * stay exact mirrors. equals, hashCode and toString cover every field, including styleInfo, and
 * use canEqual so that subclasses can narrow equality.
 */
package com.uc.base.push.bean;

import com.uc.base.net.model.PullData;
import com.uc.base.push.provider.cache.PushCacheRecord;
import com.uc.base.push.style.PushStyle;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

public abstract class AbsPushData implements Serializable {
    private static final long serialVersionUID = -625677464342001497L;
    @Getter
    @Setter
    protected String title;
    @Getter
    @Setter
    protected String desc;
    @Getter
    @Setter
    protected int bizType;
    @Getter
    @Setter
    protected String landing;
    @Getter
    @Setter
    protected String seq;
    @Getter
    @Setter
    protected String createTime;
    @Getter
    @Setter
    protected int status;
    @Getter
    @Setter
    protected String eraseId;
    @Getter
    @Setter
    protected String source;
    /**
     * extraInfo, bizId, batchId and tag default to "" rather than null, while the other string
     * fields start as null.
     */
    @Getter
    @Setter
    protected String extraInfo = "";
    @Getter
    @Setter
    protected String bizId = "";
    @Getter
    @Setter
    protected String batchId = "";
    @Getter
    @Setter
    protected String tag = "";

    /**
     * Never written to the cache record, so it does not survive a toCache/loadCache round trip.
     */
    @Getter
    @Setter
    protected PushStyle styleInfo = null;


    /**
     * Subclasses copy the fields of a pulled item into this object.
     */
    public abstract void loadByPullData(PullData pullData);

    /**
     * Parses the serialized payload string into the subclass's own payload form; loadCache in a
     * subclass may call it.
     */
    public abstract void loadPayload(String str);

    /**
     * Inverse of loadPayload, producing the string that is stored and later parsed back.
     */
    public abstract String toPayload();

    public abstract String generateEraseId();

    /**
     * Column mapping: createTime→icon, seq→extra, landing→content, bizType→type, desc→title,
     * title→msgId, eraseId→tag, source→channel, extraInfo→sound, bizId→ext, batchId→payload,
     * tag→pushTime, with status kept as status; any change here must be mirrored in loadCache.
     */
    public PushCacheRecord toCache() {
        PushCacheRecord record = new PushCacheRecord();
        record.setIcon(getCreateTime());
        record.setExtra(getSeq());
        record.setContent(getLanding());
        record.setType(getBizType());
        record.setTitle(getDesc());
        record.setMsgId(getTitle());
        record.setStatus(getStatus());
        record.setTag(getEraseId());
        record.setChannel(getSource());
        record.setSound(getExtraInfo());
        record.setExt(getBizId());
        record.setPayload(getBatchId());
        record.setPushTime(getTag());
        return record;
    }

    /**
     * Reads back exactly the columns that toCache writes; styleInfo and any subclass state are
     * left unchanged here.
     */
    public void loadCache(PushCacheRecord record) {
        setBizType(record.getType());
        setCreateTime(record.getIcon());
        setLanding(record.getContent());
        setDesc(record.getTitle());
        setSeq(record.getExtra());
        setTitle(record.getMsgId());
        setStatus(record.getStatus());
        setEraseId(record.getTag());
        setSource(record.getChannel());
        setExtraInfo(record.getSound());
        setBizId(record.getExt());
        setBatchId(record.getPayload());
        setTag(record.getPushTime());
    }


    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AbsPushData)) return false;
        final AbsPushData other = (AbsPushData) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass overrides
        // canEqual to reject plain base instances.
        if (!other.canEqual(this)) return false;
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        final Object this$desc = this.getDesc();
        final Object other$desc = other.getDesc();
        if (this$desc == null ? other$desc != null : !this$desc.equals(other$desc)) return false;
        if (this.getBizType() != other.getBizType()) return false;
        final Object this$landing = this.getLanding();
        final Object other$landing = other.getLanding();
        if (this$landing == null ? other$landing != null : !this$landing.equals(other$landing)) return false;
        final Object this$seq = this.getSeq();
        final Object other$seq = other.getSeq();
        if (this$seq == null ? other$seq != null : !this$seq.equals(other$seq)) return false;
        final Object this$createTime = this.getCreateTime();
        final Object other$createTime = other.getCreateTime();
        if (this$createTime == null ? other$createTime != null : !this$createTime.equals(other$createTime))
            return false;
        if (this.getStatus() != other.getStatus()) return false;
        final Object this$eraseId = this.getEraseId();
        final Object other$eraseId = other.getEraseId();
        if (this$eraseId == null ? other$eraseId != null : !this$eraseId.equals(other$eraseId)) return false;
        final Object this$source = this.getSource();
        final Object other$source = other.getSource();
        if (this$source == null ? other$source != null : !this$source.equals(other$source)) return false;
        final Object this$extraInfo = this.getExtraInfo();
        final Object other$extraInfo = other.getExtraInfo();
        if (this$extraInfo == null ? other$extraInfo != null : !this$extraInfo.equals(other$extraInfo)) return false;
        final Object this$bizId = this.getBizId();
        final Object other$bizId = other.getBizId();
        if (this$bizId == null ? other$bizId != null : !this$bizId.equals(other$bizId)) return false;
        final Object this$batchId = this.getBatchId();
        final Object other$batchId = other.getBatchId();
        if (this$batchId == null ? other$batchId != null : !this$batchId.equals(other$batchId)) return false;
        final Object this$tag = this.getTag();
        final Object other$tag = other.getTag();
        if (this$tag == null ? other$tag != null : !this$tag.equals(other$tag)) return false;
        // Compared through the getter, so a subclass that derives styleInfo from its payload is
        // compared on that derived value.
        final Object this$styleInfo = this.getStyleInfo();
        final Object other$styleInfo = other.getStyleInfo();
        return this$styleInfo == null ? other$styleInfo == null : this$styleInfo.equals(other$styleInfo);
    }

    protected boolean canEqual(Object other) {
        return other instanceof AbsPushData;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike; a null field adds 43, so
        // with a null title the first step gives 1*59+43 = 102.
        final int PRIME = 59;
        int result = 1;
        final Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        final Object $desc = this.getDesc();
        result = result * PRIME + ($desc == null ? 43 : $desc.hashCode());
        result = result * PRIME + this.getBizType();
        final Object $landing = this.getLanding();
        result = result * PRIME + ($landing == null ? 43 : $landing.hashCode());
        final Object $seq = this.getSeq();
        result = result * PRIME + ($seq == null ? 43 : $seq.hashCode());
        final Object $createTime = this.getCreateTime();
        result = result * PRIME + ($createTime == null ? 43 : $createTime.hashCode());
        result = result * PRIME + this.getStatus();
        final Object $eraseId = this.getEraseId();
        result = result * PRIME + ($eraseId == null ? 43 : $eraseId.hashCode());
        final Object $source = this.getSource();
        result = result * PRIME + ($source == null ? 43 : $source.hashCode());
        final Object $extraInfo = this.getExtraInfo();
        result = result * PRIME + ($extraInfo == null ? 43 : $extraInfo.hashCode());
        final Object $bizId = this.getBizId();
        result = result * PRIME + ($bizId == null ? 43 : $bizId.hashCode());
        final Object $batchId = this.getBatchId();
        result = result * PRIME + ($batchId == null ? 43 : $batchId.hashCode());
        final Object $tag = this.getTag();
        result = result * PRIME + ($tag == null ? 43 : $tag.hashCode());
        final Object $styleInfo = this.getStyleInfo();
        result = result * PRIME + ($styleInfo == null ? 43 : $styleInfo.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Values are read through the getters, so an overridden getStyleInfo shows the derived
        // style here.
        return "AbsPushData(title=" + this.getTitle() + ", desc=" + this.getDesc() + ", bizType=" + this.getBizType() + ", landing=" + this.getLanding() + ", seq=" + this.getSeq() + ", createTime=" + this.getCreateTime() + ", status=" + this.getStatus() + ", eraseId=" + this.getEraseId() + ", source=" + this.getSource() + ", extraInfo=" + this.getExtraInfo() + ", bizId=" + this.getBizId() + ", batchId=" + this.getBatchId() + ", tag=" + this.getTag() + ", styleInfo=" + this.getStyleInfo() + ")";
    }
}
