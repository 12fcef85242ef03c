/*
 * Shows one video fetched by id, and the id is the only state restored from a Parcel. The first
 * onResume with no video yet reads page tags from the top activity, reports the request start and
 * fetches the video. Success stores the video and notifies a data change, failure notifies an
 * error, and both report the elapsed time. Until the answer arrives the size is still 1, but
 * getItem returns null.
 */
package com.uc.vmlite.ui.ugc.videodetail.outimpl;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.VideoInfoRequest;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentUtils;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview.DetailPlayStats;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSourceBase;

/**
 * 来源于网络的数据源（单个数据）
 */
public class SingleNetworkDataSource extends DataSourceBase implements Parcelable {

    protected SingleNetworkDataSource(Parcel in) {
        videoId = in.readString();
    }

    /**
     * These stay empty unless a top activity exists at resume time, so the stats may carry empty
     * tags.
     */
    private String sourceTag = "";
    private String sourceName = "";
    private String videoId;
    private UGCVideo video;

    @Override
    public void onResume() {
        // A loaded video is kept, so later resumes make no request.
        if (video != null) {
            return;
        }

        Activity activity = BaseApplication.getInstance().getTopActivity();
        if (activity != null) {
            sourceTag = VideoContentUtils.getPvGroupId(activity);
            sourceName = VideoContentUtils.getEnterPage(activity);
        }

        DetailPlayStats.PageEventTracker.reportPushRequestStart(sourceTag, videoId, "single", sourceName);

        // The start is taken from the monotonic elapsed clock just before the request, so the
        // duration covers the whole round trip and ignores wall-clock changes.
        long start = SystemClock.elapsedRealtime();
        VideoInfoRequest.fetchVideoInfo(videoId, new Callback2() {
            @Override
            public void onSuccess(Result result) {
                // An empty answer stores nothing, notifies nothing and sends no stats, so the item
                // stays null.
                if (result == null || result.data == null) {
                    return;
                }
                video = (UGCVideo) result.data;
                notifyDataChangedSafe();

                // Milliseconds since the request started, narrowed to int for the stats event.
                int duration = (int) (SystemClock.elapsedRealtime() - start);
                DetailPlayStats.PageEventTracker.reportPushRequestSuccess(sourceTag, videoId, "single",
                        sourceName, duration);
            }

            @Override
            public void onError(Exception e) {
                notifyError(e);
                int duration = (int) (SystemClock.elapsedRealtime() - start);
                DetailPlayStats.PageEventTracker.reportPushRequestFail(sourceTag, videoId, "single",
                        sourceName, duration, e);
            }
        }).execute();
    }

    @Override
    public void onPause() {
        // DO NOTHING
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public UGCVideo getItem(int position) {
        return video;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id is written, so a source rebuilt from a Parcel has no video and fetches it
        // again on its first onResume.
        dest.writeString(videoId);
    }

    public static final Creator<SingleNetworkDataSource> CREATOR = new Creator<SingleNetworkDataSource>() {
        @Override
        public SingleNetworkDataSource createFromParcel(Parcel in) {
            return new SingleNetworkDataSource(in);
        }

        @Override
        public SingleNetworkDataSource[] newArray(int size) {
            return new SingleNetworkDataSource[size];
        }
    };
}
