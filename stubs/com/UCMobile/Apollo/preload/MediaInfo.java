package com.UCMobile.Apollo.preload;

/**
 * Stand-in for the maker's player SDK (com.UCMobile.Apollo): what MediaPreload holds of one URL.
 * Sizes are in bytes; fileSize is 0 while unknown.
 */
public class MediaInfo {
    public long fileSize;
    public long downloadSize;
    public String path;
}
