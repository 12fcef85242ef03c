/*
 * Read-only access to the current media's url, name, saved position, status, source and type.
 */
package com.uc.vmlite.mediaplayer.activity.controller;

public interface MediaInfoProvider {


    public String getUrl();

    public String getDisplayName();

    public int getSavedPosition();

    public int getStatus();

    public String getSource();

    public int getVideoType();

}
