/*
 * A discover-feed entry that holds a hashtag id, thumbnail URL, title, colour string and language,
 * and plugs into the feed pool through FeedItem.
 */
package com.uc.vmlite.ui.discover;

import com.uc.elverix.api.pool.FeedItem;

public class DiscoverItem implements FeedItem {
  private String id;
  private String imageUrl;
  private String title;
  private String color;
  private String language;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public String getColor() {
    return this.color;
  }
  
  public void setLanguage(String language) {
    this.language = language;
  }
  
  public String getLanguage() {
    return language;
  }

  /**
   * Returns the same URL as getImageUrl, which is the one the feed pool sees.
   */
  @Override
  public String getImageURL() {
    return imageUrl;
  }

  /**
   * Always returns null, because these entries carry no video id.
   */
  @Override
  public String getVideoID() {
    return null;
  }
}
