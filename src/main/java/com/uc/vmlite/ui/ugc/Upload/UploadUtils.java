/*
 * Turns an upload record into the data the upload library and the save-record request need, and
 * builds the record's cover image. convertUgcVideoInfo2UploadMasterInfo packs the cover and video
 * files into an UploadMasterInfo and stores the whole UgcVideoInfo as JSON in clientInfos.
 * buildSaveRecordParams later parses that JSON back, so it sees the record as it was at conversion
 * time. calculateMD5 fills in the hashes that conversion copies. buildCover writes the cover file
 * and reports back through CoverCallback, flagging isCoverError when it falls back to a default
 * image or the file fails validation. parseUGCVideo decrypts and parses a server video record into
 * a UGCVideo.
 */
package com.uc.vmlite.ui.ugc.Upload;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.bean.UploadSlaverInfo;
import com.lanreza.rainbow.upload.UploadManager;
import com.uc.base.image.ImageUtils;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.status.upload.CoverUtils;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.JsonUtils;
import com.uc.vmlite.utils.MD5Utils;
import com.elverix.base.util.FileUtils2;
import com.elverix.base.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtils {
    public interface CoverCallback {
        void onReady(UgcVideoInfo videoInfo);
    }
    /**
     * Every message from this package goes out under the one debug tag UploadV1.
     */
    static void log(String text){
        Logger.logDebug("UploadV1",text);
    }

    /**
     * Both file entries and the master share one extRequestParam map carrying uid and ticket.
     * Entries are keyed by file name, so a cover and a video with the same name would leave only
     * the video entry. File.length() returns 0 for a missing file, so a bad path yields a
     * zero-size entry rather than an error.
     */
    static UploadMasterInfo convertUgcVideoInfo2UploadMasterInfo(UgcVideoInfo ugcVideoInfo) {
        Map<String,String> extRequestParam = new HashMap<>();
        extRequestParam.put("uid",ugcVideoInfo.uid);
        extRequestParam.put("ticket",ugcVideoInfo.ticket);

        Map<String, UploadSlaverInfo> uploadFiles = new HashMap<>();

        UploadSlaverInfo coverSlaver = new UploadSlaverInfo();
        coverSlaver.mimeType = "image/jpg";
        coverSlaver.filePath = ugcVideoInfo.coverImagePath;
        coverSlaver.fileName = new File(ugcVideoInfo.coverImagePath).getName();
        coverSlaver.fileMd5 = ugcVideoInfo.coverImageMd5;
        coverSlaver.fileSize = new File(ugcVideoInfo.coverImagePath).length();
        // The cover is always sent as a single chunk.
        coverSlaver.chunkNumber = 1;
        coverSlaver.extRequestParam = extRequestParam;
        uploadFiles.put(coverSlaver.fileName,coverSlaver);

        UploadSlaverInfo videoSlaver = new UploadSlaverInfo();
        videoSlaver.mimeType = "video/mp4";
        videoSlaver.filePath = ugcVideoInfo.videoPath;
        videoSlaver.fileName = new File(ugcVideoInfo.videoPath).getName();
        videoSlaver.fileMd5 = ugcVideoInfo.md5;
        videoSlaver.fileSize = new File(ugcVideoInfo.videoPath).length();
        // The video's chunk count comes from the upload library's own rule for a file of this
        // size.
        videoSlaver.chunkNumber = UploadManager.computeChunkCount(videoSlaver.fileSize);
        videoSlaver.extRequestParam = extRequestParam;
        uploadFiles.put(videoSlaver.fileName,videoSlaver);

        UploadMasterInfo masterInfo = new UploadMasterInfo();
        masterInfo.id = ugcVideoInfo.id;
        masterInfo.uploadFiles = uploadFiles;
        masterInfo.extRequestParam = extRequestParam;
        // This JSON snapshot is what buildSaveRecordParams reads, so later edits to the record
        // reach that request only if clientInfos is rebuilt.
        masterInfo.clientInfos = JsonUtils.toJson(ugcVideoInfo);

        return masterInfo;
    }

    /**
     * Hashes both files as they are now. Run it again after the video or cover is rewritten, since
     * conversion copies md5 and coverImageMd5 as stored.
     */
    static void calculateMD5(UgcVideoInfo videoInfo){
        videoInfo.md5 = MD5Utils.fileMd5(videoInfo.videoPath);
        videoInfo.coverImageMd5 = MD5Utils.fileMd5(videoInfo.coverImagePath);
    }

    /**
     * vid is decrypted with AesCipher first. An empty result gives a blank UGCVideo. Malformed
     * JSON is logged and also yields a blank object, because only the JSONObject constructor can
     * throw here. Keys that are missing come through optString as empty strings.
     */
    static UGCVideo parseUGCVideo(String vid){
        String videoStr = AesCipher.decrypt(vid);
        UGCVideo ugcVideo = new UGCVideo();
        try {
            if (TextUtils.isEmpty(videoStr)) {
                return ugcVideo;
            }
            JSONObject json = new JSONObject(videoStr);
            ugcVideo.setId(json.optString("id"));
            ugcVideo.setTitle(json.optString("title"));
            // 浏览数
            ugcVideo.setViewNum(json.optString("view_num"));
            // 分享数
            ugcVideo.setShareNum(json.optString("share_num"));
            // 上传者的用户名
            ugcVideo.setUploaderName(json.optString("uploader_name"));
            // 上传者的用户id
            ugcVideo.setUploaderUid(json.optString("uploader_uid"));
            // 上传者的utdid
            ugcVideo.setUploaderUtdid(json.optString("uploader_utdid"));
            // 上传者的头像url
            ugcVideo.setUploaderPoster(json.optString("uploader_poster"));
            // 分享时的链接
            ugcVideo.setShareUrl(json.optString("share_url"));
            ugcVideo.setClientShareMsg(json.optString("client_share_msg"));
            // 分享时带的文本信息
            ugcVideo.setShareMsg(json.optString("share_msg"));

            ugcVideo.setPoster(json.optString("poster"));

            ugcVideo.setUrl(json.optString("url"));

            ugcVideo.setSValue(json.optString("s"));

            // Missing or non-numeric sizes become 0 through optInt.
            ugcVideo.setPosterWidth(json.optInt("poster_width"));
            ugcVideo.setPosterHeight(json.optInt("poster_height"));

            ugcVideo.setUploadTime(json.optString("create_time"));

            // The source is set to video only when the JSON parsed.
            ugcVideo.setSource("video");
        } catch(JSONException e) {
            log("error"+e.getMessage());
        }
        return ugcVideo;
    }

    /**
     * step selects the path. Step 3 takes the frame at time 0 with coverImagePath as the target;
     * any other step takes the frame at coverImageTime and saves it here. A black frame below step
     * 3 moves coverImageTime to half the duration and retries with step + 1. A call with step 1
     * therefore tries at most three frames: coverImageTime, then duration/2, then time 0, which is
     * kept even if black. isCoverError is reset at the start of each attempt.
     */
    static void buildCover(final UgcVideoInfo videoInfo,final int step,final CoverCallback callback){
        videoInfo.isCoverError = false;
        // On this path the bitmap is only checked for blackness and then recycled. The file at
        // coverImagePath is what gets validated.
        if (step == 3) {
            CoverUtils.generateCoverImage(videoInfo.videoPath, videoInfo.coverImagePath, 0, true, new CoverUtils.OnGenerateCoverImage() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        if (BlackCheck.isBlackBitmap(bitmap)) {
                            BlackCheck.reportBlackCover(videoInfo, step);
                        }
                        bitmap.recycle();
                        if (!ImageUtils.isValidImageFile(videoInfo.coverImagePath)) {
                            videoInfo.isCoverError = true;
                        }
                        if (callback != null) {
                            callback.onReady(videoInfo);
                        }
                    } else {
                        // A null bitmap is handled like a failure: a default image is generated
                        // and the cover is flagged as an error, but the callback still runs.
                        CoverUtils.generateDefaultImage(videoInfo.coverImagePath);
                        videoInfo.isCoverError = true;
                        if (callback != null) {
                            callback.onReady(videoInfo);
                        }
                    }
                }

                @Override
                public void onFail() {
                    // Every listener branch ends in one onReady call, except the black-frame
                    // retry, which passes the callback on instead.
                    CoverUtils.generateDefaultImage(videoInfo.coverImagePath);
                    videoInfo.isCoverError = true;
                    if (callback != null) {
                        callback.onReady(videoInfo);
                    }
                }
            });
        } else {
            // With a null path the bitmap is written by saveBitmap as a JPEG at quality 75, and
            // then the file is validated.
            CoverUtils.generateCoverImage(videoInfo.videoPath, null, videoInfo.coverImageTime, true, new CoverUtils.OnGenerateCoverImage() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (BlackCheck.isBlackBitmap(bitmap)) {
                        // Example: a duration of 10000 moves the next attempt to 5000, in whatever
                        // unit duration uses.
                        videoInfo.coverImageTime = videoInfo.duration / 2;
                        BlackCheck.reportBlackCover(videoInfo, step);
                        buildCover(videoInfo, step + 1, callback);
                    } else {
                        FileUtils2.saveBitmap(Bitmap.CompressFormat.JPEG, 75, bitmap, videoInfo.coverImagePath);
                        // The saved file is validated on disk. A failed check only sets the error
                        // flag, and the callback still runs.
                        if (!ImageUtils.isValidImageFile(videoInfo.coverImagePath)) {
                            videoInfo.isCoverError = true;
                        }
                        if (callback != null) {
                            callback.onReady(videoInfo);
                        }
                    }
                }

                @Override
                public void onFail() {
                    CoverUtils.generateDefaultImage(videoInfo.coverImagePath);
                    videoInfo.isCoverError = true;
                    if (callback != null) {
                        callback.onReady(videoInfo);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the record from clientInfos and returns null when fromJson gives null. The map
     * starts from BaseRequest2's common parameters, which the record's fields then extend or
     * override.
     */
    public static Map<String, String> buildSaveRecordParams(UploadMasterInfo masterInfo) {
        UgcVideoInfo ugcVideoInfo = JsonUtils.fromJson(masterInfo.clientInfos,UgcVideoInfo.class);
        if(ugcVideoInfo != null){
            Map<String, String> params = BaseRequest2.create().getAllParams();
            params.put("method", "saverecord");
            params.put("workspace", ugcVideoInfo.id);
            params.put("record_type", String.valueOf(ugcVideoInfo.recordType));
            params.put("task_token", ugcVideoInfo.taskToken);
            params.put("title", ugcVideoInfo.title);
            params.put("hashtag", ugcVideoInfo.topic);
            params.put("private_status", String.valueOf(ugcVideoInfo.privateStatus));
            params.put("tag", ugcVideoInfo.tag);
            params.put("uid", ugcVideoInfo.uid);
            params.put("ticket", ugcVideoInfo.ticket);

            // The literal comes first, so a null mFrom gives 2 instead of throwing. Only wastatus
            // maps to 1.
            final String from = "wastatus".equals(ugcVideoInfo.mFrom) ? "1" : "2";
            params.put("lite_video_ext", "mp4");
            params.put("lite_upload", from);
            params.put("uploader_name", ugcVideoInfo.nickName);
            params.put("longitude", String.valueOf(ugcVideoInfo.longitude));
            params.put("latitude", String.valueOf(ugcVideoInfo.latitude));
            params.put("user_upload_snapshot", ugcVideoInfo.selfCoverImage ? "1" : "0");
            params.put("is_cover_error", ugcVideoInfo.isCoverError ? "1" : "0");
            JSONObject uploadSubItemJson = new JSONObject();
            // An exception anywhere in this block skips the remaining puts, so ugc_video_info and
            // shoot_detail may be missing while the map is still returned. Base64.DEFAULT wraps
            // its output with line breaks, so these encoded values contain newlines.
            try {
                uploadSubItemJson.put("sticker_effect", ugcVideoInfo.stickerEffect == null ? "" : ugcVideoInfo.stickerEffect);
                uploadSubItemJson.put("count_down", ugcVideoInfo.countDownArray == null ? "" : ugcVideoInfo.countDownArray);
                uploadSubItemJson.put("brightness", ugcVideoInfo.brightness == null ? "" : ugcVideoInfo.brightness);
                uploadSubItemJson.put("is_cut", ugcVideoInfo.isCutted ? "1" : "0");
                uploadSubItemJson.put("cover_ts", ugcVideoInfo.coverImageTime);
                uploadSubItemJson.put("bubble_text", ugcVideoInfo.coverText == null ? "" : ugcVideoInfo.coverText);
                uploadSubItemJson.put("bubble_type", ugcVideoInfo.bubbleType);
                uploadSubItemJson.put("camera_face", ugcVideoInfo.cameraFace);
                uploadSubItemJson.put("speed", ugcVideoInfo.speedArray);
                uploadSubItemJson.put("record_beauty", ugcVideoInfo.recordBeauty);
                uploadSubItemJson.put("filters", ugcVideoInfo.filters);
                uploadSubItemJson.put("face_effect", ugcVideoInfo.faceEffect);
                params.put("ugc_video_info", Base64.encodeToString(uploadSubItemJson.toString().getBytes(), Base64.DEFAULT));

                JSONObject detailJson = new JSONObject();
                // This inner try means a failed mv_id put still sends shoot_detail, encoded from
                // an empty object.
                try {
                    detailJson.put("mv_id", ugcVideoInfo.mvId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("shoot_detail", Base64.encodeToString(detailJson.toString().getBytes(), Base64.DEFAULT));
            } catch (Exception e) {
                log("save record with error param" + e.getMessage());
            }
            // Only bare file names are sent, matching the fileName entries the master info was
            // built with.
            JSONObject filename = new JSONObject();
            try {
                filename.put("image", new File(ugcVideoInfo.coverImagePath).getName());
                filename.put("video", new File(ugcVideoInfo.videoPath).getName());
            } catch (JSONException e) {
                log("save record with error param" + e.getMessage());
            }
            // detail is always set, even when a name put failed and the object is empty.
            params.put("detail", Base64.encodeToString(filename.toString().getBytes(), Base64.DEFAULT));
            return params;
        }
        return null;
    }
}
