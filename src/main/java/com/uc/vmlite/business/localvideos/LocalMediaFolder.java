/*
 * A serializable group of local media items under one directory, with its display name, path,
 * first item path, item count and type. The images list is returned live, so the loader adds to it
 * directly. imageNum is kept up by callers rather than derived from the list.
 */
package com.uc.vmlite.business.localvideos;

import com.uc.vmlite.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 储存 folder
 */
public class LocalMediaFolder implements Serializable {

    /**
     * getOrCreateFolder matches folders by this name alone.
     */
    private String name;
    private String path;
    private String firstImagePath;
    /**
     * Not tied to images.size(). The loaders either add one per item or set it from the list size.
     */
    private int imageNum;
    /**
     * Only read by toString; there is no setter.
     */
    private boolean checked;
    /**
     * The loader sets 1 for images, 2 for videos, or 3 for the combined listing.
     */
    private int type;
    private List<LocalMedia> images = new ArrayList<>();

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    /**
     * Returns the internal list itself, so additions by the caller change this folder.
     */
    public List<LocalMedia> getImages() {
        return images;
    }

    @Override
    public String toString() {
        return "LocalMediaFolder{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", firstImagePath='" + firstImagePath + '\'' +
                ", imageNum=" + imageNum +
                ", isChecked=" + checked +
                ", type=" + type +
                ", images=" + images +
                '}';
    }
}
