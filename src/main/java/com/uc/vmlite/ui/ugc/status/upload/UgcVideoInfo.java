/*
 * Serializable record of one user-made video on its way from editing to upload: source and output
 * paths, cover image data, edit settings such as speed, filters and background music, location,
 * upload state and retry counters. It has no logic and all fields are public and mutable, so
 * callers read and write them directly and must keep state within the STATE_ constants themselves.
 * Because Java serialization covers every non-transient field, writing an instance out throws
 * NotSerializableException if templateModel holds an object that isn't serializable.
 */
package com.uc.vmlite.ui.ugc.status.upload;

import com.garbeto.media.shortvideo.template.TemplateConfig;

import java.io.Serializable;

public class UgcVideoInfo implements Serializable {
  /**
   * The edit flags are distinct powers of two, so they can be OR-ed into one int, for example 1 |
   * 2 = 3 for both effect and music.
   */
  public static final int EDIT_FLAG_EFFECT = 1;
  public static final int EDIT_FLAG_MUSIC = 2;
  public static final String FROM_ALBUM = "local";
  public static final String FROM_WHATSAPP = "wastatus";
  public static final int MUSIC_TYPE_NONE = 0;
  /**
   * State codes run from 1 to 7 but are not declared in numeric order; compare them by equality.
   */
  public static final int STATE_CANCEL = 7;
  public static final int STATE_FAILED = 4;
  public static final int STATE_INIT = 1;
  public static final int STATE_RETRYING = 5;
  public static final int STATE_SUCCESS = 3;
  public static final int STATE_UPLOADING = 2;
  public static final int STATE_UPLOAD_SUCCESS = 6;
  public String brightness;
  public int bubbleType;
  public int cacheFlag;
  public float composeProgress;
  /**
   * The empty-string defaults mean a fresh instance holds no null in these text fields, unlike
   * title, filters and others that start as null.
   */
  public String countDownArray = "";
  public String coverBubble;
  public String coverImageMd5;
  public String coverImagePath;
  public long coverImageTime;
  public long duration;
  public boolean effectsCompose = false;
  public String faceEffect = "";
  public String filters;
  public String id;
  public int internalRetryTimes;
  public double latitude;
  public double longitude;
  public String mFrom;
  public String md5;
  public String mergeVideoId;
  public String mouldId;
  public int mouldImgAllCount;
  public int mouldImgCount;
  public String mouldName;
  public String mvId;
  public float progress;
  public String recordBeauty = "";
  public int recordMusicType;
  public int recordType;
  public String refer;
  public String speedArray = "";
  public String srcVideoPath;
  public String stickerEffect = "";
  public int taskRetryTimes;
  public String taskToken;
  public TemplateConfig templateModel;
  public String topic;
  public String uploadUrl;
  public String videoId;
  public String videoPath;
  /**
   * Starts at 0, the value of MUSIC_TYPE_NONE.
   */
  public int editMusicType = 0;
  /**
   * Starts at 1, the value of STATE_INIT.
   */
  public int state = 1;
  public String title;
  public int privateStatus = 0;
  public String tag = "";
  /**
   * Defaults to the string "-1" rather than null or empty, so a check for "no user" has to compare
   * against that value.
   */
  public String uid = "-1";
  public String ticket = "";
  public String nickName = "";
  public int bgMusicId = 0;
  public String bgMusicTitle = "";
  public String bgMusicAuthor = "";
  public String bgMusicHashtag = "";
  public long bgMusicStartPos = 0;
  public boolean isCutted = false;
  public String coverText = "";
  public long timeStayInEditActivity = 0;
  public boolean blackCover = false;
  public boolean selfCoverImage = false;
  public boolean logSuccess = false;
  public String cameraFace = "";
  public boolean isCoverError = false;
  public int usePaster;
}
