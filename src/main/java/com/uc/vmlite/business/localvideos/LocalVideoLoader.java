/*
 * Scans device media through a LocalMediaLoader and keeps only the first folder's items. It gives
 * each item a cover file path inside a cover directory and publishes the list through LiveData to
 * lifecycle-bound observers. Callers register with observe before calling startScan so the result
 * reaches them. An empty folder list is published as null, not as an empty list.
 */
package com.uc.vmlite.business.localvideos;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.entity.LocalMedia;

import java.io.File;
import java.util.List;

public class LocalVideoLoader {
    private LocalMediaLoader mediaScanner;
    private String coverDir;
    private MutableLiveData<List<LocalMedia>> mediaLiveData;



    public LocalVideoLoader(Activity activity) {
        mediaScanner = new LocalMediaLoader(activity, 2);
        mediaLiveData = new MutableLiveData<>();
        initCoverDir();
    }

    /**
     * Joins the configured path and a fixed suffix with no separator. mkdir creates only the last
     * level, so the configured parent directory has to exist already.
     */
    private void initCoverDir() {
        coverDir = AppConfig.getConfig("gPathUgc") + "localVideoImage";
        File file = new File(coverDir);
        if (!file.exists()) {
            file.mkdir();
        }
    }


    public void observe(LifecycleOwner owner, Observer<List<LocalMedia>> observer) {
        mediaLiveData.observe(owner, observer);
    }

    public void startScan() {
        mediaScanner.loadFolders(new LocalMediaLoader.FoldersCallback() {
            @Override
            public void onFoldersLoaded(List<LocalMediaFolder> folders) {
                // Items from any folder after index 0 are dropped.
                if (folders.size() > 0) {
                    List<LocalMedia> medias = folders.get(0).getImages();
                    assignCoverPaths(medias);
                    // The list is published after assignCoverPaths has changed its items, so
                    // observers see the cover paths already set.
                    mediaLiveData.setValue(medias);
                } else {
                    mediaLiveData.setValue((List<LocalMedia>) null);
                }
            }
        });
    }

    // Cover files are named after the hash of the video's source path.
    private void assignCoverPaths(List<LocalMedia> medias) {
        for (LocalMedia media : medias) {
            if (media != null && media.getSourcePath() != null) {
                // The decimal hashCode of the path becomes the file name; for example "/a" hashes
                // to 47*31+97 = 1554, giving coverDir/1554. Equal paths always share one cover
                // file.
                String md5 = String.valueOf(media.getSourcePath().hashCode());
                media.setCoverPath(coverDir + File.separator + md5);
            }
        }
    }

    /**
     * Removes every observer that was registered with this owner.
     */
    public void removeObserver(LifecycleOwner lifecycleOwner) {
        mediaLiveData.removeObservers(lifecycleOwner);
    }
}
