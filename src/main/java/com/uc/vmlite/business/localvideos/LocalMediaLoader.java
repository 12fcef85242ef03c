/*
 * Queries the Android MediaStore through LoaderManager cursor loaders and groups the rows into
 * LocalMediaFolder lists by parent directory name, delivered to a FoldersCallback. Mode 1 loads
 * images and mode 2 loads mp4 videos, each with a single loader. Mode 3 chains two loaders: images
 * go first into the imageMedia field, then videos are loaded and both are merged into the folders
 * field. In every mode, a folder holding all items is inserted at index 0 when any folder exists.
 * Loader ids equal 1 and 2, so the modes share ids within one activity's LoaderManager.
 */
package com.uc.vmlite.business.localvideos;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.uc.vmlite.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalMediaLoader {

    /**
     * Selects the loading mode: 1 for images, 2 for videos, 3 for images plus videos. Any other
     * value makes loadFolders do nothing, so no callback ever arrives.
     */
    private int mediaType = 1;

    private Activity activity;
    /**
     * Used only in mode 3. The image pass fills it, the video pass rebuilds it, and it is handed
     * to the callback itself rather than a copy.
     */
    private ArrayList<LocalMediaFolder> folders=new ArrayList<LocalMediaFolder>();

    /**
     * Mode 3 image results, kept between the image loader and the video loader so the second pass
     * can regroup them.
     */
    private ArrayList<LocalMedia> imageMedia = new ArrayList<LocalMedia>();

    public LocalMediaLoader(Activity activity, int mediaType) {
        this.activity = activity;
        this.mediaType = mediaType;
    }

    public interface FoldersCallback {
        void onFoldersLoaded(List<LocalMediaFolder> folders);
    }

    /**
     * Column order matters: the handlers read index 0 as the file path and index 2 as the date
     * added.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID};


    /**
     * Same first four columns as the image projection, plus duration at index 4, which is read
     * only for video rows.
     */
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DURATION};


    public void loadFolders(FoldersCallback callback) {
        // Modes 1 and 2 go through one loader whose id is the mode itself; mode 3 starts the
        // image-then-video chain.
        if (mediaType == 1 || mediaType == 2) {
            loadMixedFolders(callback);
        } else if (mediaType == 3) {
            loadImageFolders(callback);
        }
    }

    private void loadMixedFolders(FoldersCallback callback) {
        LoaderManager loaderManager = activity.getLoaderManager();
        // Uses mediaType as the loader id. If a loader with that id already exists in this
        // activity's LoaderManager, initLoader reuses it instead of calling onCreateLoader again.
        loaderManager.initLoader(mediaType, null, new LoaderManager.LoaderCallbacks() {
            // Holds the loader built in onCreateLoader. For an id other than 1 or 2 it stays null,
            // and null is returned.
            CursorLoader cursorLoader=null;
            @Override
            public void onLoadFinished(Loader loader, Object o) {
                Cursor data=(Cursor)o;
                handleCursor(loader,data);

            }

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Id 1 selects jpeg, png and gif images only, ordered newest first by date added.
                if (id == 1) {
                    String selection;
                    String[] selectionArgs;

                    selection = "mime_type=? or mime_type=? or mime_type=?";
                    selectionArgs = new String[]{"image/jpeg", "image/png", "image/gif"};

                    cursorLoader = new CursorLoader(
                            activity,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IMAGE_PROJECTION,
                            selection,
                            selectionArgs,
                            IMAGE_PROJECTION[2] + " DESC");
                } else if (id == 2) {
                    String selection;
                    String[] selectionArgs;

                    // Id 2 selects only mp4 videos, also ordered newest first.
                    selection = "mime_type=?";
                    selectionArgs = new String[]{"video/mp4"};

                    cursorLoader = new CursorLoader(
                            activity,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            VIDEO_PROJECTION,
                            selection,
                            selectionArgs,
                            VIDEO_PROJECTION[2] + " DESC");
                }
                return cursorLoader;
            }

            @Override
            public void onLoaderReset(Loader loader) {

            }

            public void handleCursor(Loader<Cursor> loader, Cursor data) {
                try {
                    //存储 图片集合
                    ArrayList<LocalMediaFolder> folders = new ArrayList<>();
                    if(data!=null){
                        if (data.getCount() > 0) {
                            data.moveToFirst();
                            do {
                                // The image and video projections name the same path and date
                                // columns at indexes 0 and 2, so these reads work for both
                                // cursors.
                                String path = data.getString(
                                        data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                                // Rows with an empty path, or whose file is no longer on disk, are
                                // skipped. A continue inside do-while still evaluates moveToNext,
                                // so the loop advances.
                                if(TextUtils.isEmpty(path) || !new File(path).exists()) {
                                    continue;
                                }
                                long dataAdded = data.getLong(
                                        data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));

                                long durtion = 0;
                                // Duration is read only in video mode, via getInt widened to long.
                                // Image rows keep 0.
                                if (mediaType == 2) {
                                    durtion = data.getInt(data.getColumnIndexOrThrow(VIDEO_PROJECTION[4]));
                                }
                                LocalMedia localMedia = new LocalMedia(path, dataAdded, durtion, mediaType);

                                // Groups by parent directory name. A newly created folder takes
                                // this path as its first image path.
                                LocalMediaFolder folder = getOrCreateFolder(path, folders);
                                folder.getImages().add(localMedia);
                                folder.setType(mediaType);
                                // The count is kept by hand, one per added item, alongside the
                                // images list.
                                folder.setImageNum(folder.getImageNum() + 1);
                            } while (data.moveToNext());
                            // The all-items folder is built only when at least one row passed the
                            // filters.
                            if (folders.size() > 0){
                                LocalMediaFolder folder =new LocalMediaFolder();
                                if (mediaType == 1) {
                                    folder.setName("AllImages");
                                    folder.setType(1);
                                }else if(mediaType == 2){
                                    folder.setName("AllVideos");
                                    folder.setType(2);
                                }

                                // Items are joined folder by folder, so newest-first order holds
                                // only within each directory's run. For example, rows A(x, t=5),
                                // B(y, t=4), C(x, t=3) give x=[A,C] and y=[B], so the all folder
                                // is [A,C,B].
                                for (int i = 0; i < folders.size(); i++) {
                                    folder.getImages().addAll(folders.get(i).getImages());
                                }
                                folder.setImageNum(folder.getImages().size());
                                // The first item comes from the directory that held the newest
                                // row, and its parent directory becomes the all folder's path.
                                folder.setFirstImagePath(folder.getImages().get(0).getSourcePath());
                                folder.setPath(new File(folder.getFirstImagePath()).getParentFile().getAbsolutePath());

                                // Inserted at index 0 so the all folder comes first in the
                                // delivered list.
                                folders.add(0,folder);
                            }

                            // A null cursor produces no callback. An empty cursor or an
                            // exception yields an empty list.
                            callback.onFoldersLoaded(folders);
                        }else {
                            // A cursor with zero rows delivers the still-empty list.
                            callback.onFoldersLoaded(folders);
                        }

                    }

                } catch (Exception e){
                    e.printStackTrace();
                    // Any failure part way through discards the partial results and delivers a
                    // fresh empty list.
                    callback.onFoldersLoaded(new ArrayList<LocalMediaFolder>());
                }
            }
        });
    }


    /**
     * First pass of mode 3. It collects image rows into imageMedia and groups them into the
     * folders field, then starts the video loader after a non-null cursor, whether it had rows,
     * had none or threw. A null cursor ends the chain, so neither the video pass nor the callback
     * runs.
     */
    private void loadImageFolders(FoldersCallback callback) {
        //图片
        activity.getLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks() {
            // This loader always uses id 1, the same id that mode 1 uses.
            @Override
            public void onLoadFinished(Loader loader, Object o) {
                Cursor data=(Cursor)o;
                handleCursor(loader,data);
            }

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                String selection;
                String[] selectionArgs;

                selection = "mime_type=? or mime_type=? or mime_type=?";
                selectionArgs = new String[]{"image/jpeg", "image/png", "image/gif"};

                return new CursorLoader(
                        activity,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION,
                        selection,
                        selectionArgs,
                        IMAGE_PROJECTION[2] + " DESC");
            }

            @Override
            public void onLoaderReset(Loader loader) {

            }

            public void handleCursor(Loader<Cursor> loader, Cursor data) {
                if (null != data) {
                    try {
                        // Cleared first so a repeated delivery from the same loader does not
                        // duplicate images.
                        imageMedia.clear();
                        if (data.getCount() > 0) {
                            data.moveToFirst();
                            do {
                                String path = data.getString(
                                        data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));

                                if(TextUtils.isEmpty(path) || !new File(path).exists()) {
                                    continue;
                                }

                                long dataAdded = data.getLong(
                                        data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));

                                // Every image gets duration 0 and media type 1.
                                LocalMedia localMedia = new LocalMedia(path, dataAdded, 0L, 1);
                                imageMedia.add(localMedia);
                                LocalMediaFolder folder = getOrCreateFolder(path, folders);
                                folder.getImages().add(localMedia);
                                folder.setType(3);
                                folder.setImageNum(folder.getImageNum() + 1);
                            } while (data.moveToNext());

                            // The video loader starts only after this pass ends, so the video
                            // handler always sees a complete imageMedia list.
                            loadVideoFolders(callback);
                        }else {
                            loadVideoFolders(callback);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        loadVideoFolders(callback);
                    }
                }
            }
        });
    }

    /**
     * Second pass of mode 3. It regroups the saved images together with mp4 videos into the
     * folders field, builds an all folder and delivers the list to the callback.
     */
    private void loadVideoFolders(FoldersCallback callback) {

        // Loader id 2, the same id mode 2 uses.
        activity.getLoaderManager().initLoader(2, null, new LoaderManager.LoaderCallbacks() {

            @Override
            public void onLoadFinished(Loader loader, Object o) {
                Cursor data=(Cursor)o;
                handleCursor(loader,data);
            }

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                String selection;
                String[] selectionArgs;

                selection = "mime_type=?";
                selectionArgs = new String[]{"video/mp4"};

                return new CursorLoader(
                        activity,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        VIDEO_PROJECTION,
                        selection,
                        selectionArgs,
                        VIDEO_PROJECTION[2] + " DESC");
            }

            @Override
            public void onLoaderReset(Loader loader) {

            }

            public void handleCursor(Loader<Cursor> loader, Cursor data) {
                if (null != data) {
                    try {
                        // Rebuilt from scratch: earlier groups are cleared, then the saved images
                        // are regrouped. Each directory's folder therefore lists its images first,
                        // followed by its videos.
                        folders.clear();
                        for (LocalMedia image : imageMedia) {
                            LocalMediaFolder folder = getOrCreateFolder(image.getSourcePath(), folders);
                            folder.getImages().add(image);
                            // In mode 3 every folder, including the all folder, gets type 3.
                            folder.setType(3);
                            folder.setImageNum(folder.getImageNum() + 1);
                        }

                        if (data.getCount() > 0) {
                            data.moveToFirst();
                            do {
                                String path = data.getString(
                                        data.getColumnIndexOrThrow(VIDEO_PROJECTION[0]));
                                if(TextUtils.isEmpty(path) || !new File(path).exists()) {
                                    continue;
                                }

                                long dataAdded = data.getLong(
                                        data.getColumnIndexOrThrow(VIDEO_PROJECTION[2]));

                                // Duration comes from column index 4, read as an int.
                                long durtion = data.getInt(data.getColumnIndexOrThrow(VIDEO_PROJECTION[4]));

                                // The media object itself gets type 2, while its folder is marked
                                // type 3.
                                LocalMedia localMedia = new LocalMedia(path, dataAdded, durtion, 2);
                                LocalMediaFolder folder = getOrCreateFolder(path, folders);
                                folder.getImages().add(localMedia);
                                folder.setType(3);
                                folder.setImageNum(folder.getImageNum() + 1);

                            } while (data.moveToNext());

                            if (folders.size() > 0){
                                LocalMediaFolder folder =new LocalMediaFolder();
                                folder.setName("All");
                                for (int i = 0; i < folders.size(); i++) {
                                    folder.getImages().addAll(folders.get(i).getImages());
                                }
                                // Unlike modes 1 and 2, the all folder is re-sorted newest first,
                                // so images and videos interleave by date. For example, with o1 at
                                // 2 and o2 at 5, the comparator returns 3, so o2 is placed before
                                // o1.
                                Collections.sort(folder.getImages(), new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return (int) (((LocalMedia) o2).getLastUpdateAt() - ((LocalMedia) o1).getLastUpdateAt());
                                    }
                                });
                                folder.setType(3);
                                folder.setImageNum(folder.getImages().size());
                                folder.setFirstImagePath(folder.getImages().get(0).getSourcePath());
                                folder.setPath(new File(folder.getFirstImagePath()).getParentFile().getAbsolutePath());

                                folders.add(0,folder);
                            }

                            callback.onFoldersLoaded(folders);
                        }else {
                            // With no video rows, the all folder is still built from the images
                            // alone but is not re-sorted.
                            if (folders.size() > 0){
                                LocalMediaFolder folder =new LocalMediaFolder();
                                folder.setName("All");
                                for (int i = 0; i < folders.size(); i++) {
                                    folder.getImages().addAll(folders.get(i).getImages());
                                }
                                folder.setType(3);
                                folder.setImageNum(folder.getImages().size());
                                folder.setFirstImagePath(folder.getImages().get(0).getSourcePath());
                                folder.setPath(new File(folder.getFirstImagePath()).getParentFile().getAbsolutePath());
                                folders.add(0,folder);
                            }
                            callback.onFoldersLoaded(folders);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        // On failure, whatever folders holds at that moment is still delivered,
                        // unlike modes 1 and 2, which send an empty list.
                        callback.onFoldersLoaded(folders);
                    }
                }
            }
        });
    }

    /**
     * Finds a folder by the name of the file's parent directory, creating and appending one when
     * none matches. Because matching is by name only, /a/DCIM and /b/DCIM share one folder, which
     * keeps the path and first image of whichever was seen first. The path must have a parent
     * directory, and every folder in the list must have a non-null name.
     */
    public static LocalMediaFolder getOrCreateFolder(String path, List<LocalMediaFolder> folders) {
        File imageFile = new File(path);
        File folderFile = imageFile.getParentFile();

        for (LocalMediaFolder folder : folders) {
            if (folder.getName().equals(folderFile.getName())) {
                return folder;
            }

        }
        LocalMediaFolder newFolder = new LocalMediaFolder();

        String folderName = folderFile.getName();
        newFolder.setName(folderName);
        newFolder.setPath(folderFile.getAbsolutePath());
        newFolder.setFirstImagePath(path);
        folders.add(newFolder);
        return newFolder;
    }


}
