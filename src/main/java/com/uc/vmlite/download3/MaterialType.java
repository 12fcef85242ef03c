/*
 * Priority ranks for DownloadInfo; declaration order is the sort order, with STICKER first.
 */
package com.uc.vmlite.download3;

public enum MaterialType {
    STICKER,
    BACKGROUND,
    FILTER,
    MV,
    MUSIC,
    EFFECT,
    GRAFFITI
}
