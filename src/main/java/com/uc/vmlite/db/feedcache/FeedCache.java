package com.uc.vmlite.db.feedcache;

/**
 * A row of the FEED_CACHE table: the cached content of a feed under its key, and when it was
 * written (ms).
 */
public class FeedCache {
    private Long id;
    private String key;
    private String content;
    private long updateTime;

    public FeedCache() {
    }

    public FeedCache(Long id, String key, String content, long updateTime) {
        this.id = id;
        this.key = key;
        this.content = content;
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
