/*
 * Holds the in-memory list of upload records and mirrors it to a JSON file at the path
 * CachePaths.getSelfieDir() returns. The singleton loads that file once in its constructor, and
 * saveUploadInfoToStorage rewrites the whole file from a copy of the list. Reads and writes each
 * hold an exclusive FileLock on the file's channel. Apart from the constructor's own load, every
 * access to the list runs under the instance's monitor.
 */
package com.uc.vmlite.ui.ugc.Upload;

import android.text.TextUtils;

import com.uc.base.image.CachePaths;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.utils.JsonUtils;
import com.elverix.base.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;

/**
 * 实现内部文件存储功能
 */
public class UploadStorage {
    private static final String TAG = "UploadStorage";
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile UploadStorage instance;
    private File mUploadConfigFile;
    private List<UgcVideoInfo> mUgcVideoInfos;

    /**
     * The first call builds the instance, which reads and parses the file on the calling thread.
     */
    public static UploadStorage getInstance() {
        if (instance == null) {
            synchronized (UploadStorage.class) {
                if (instance == null) {
                    instance = new UploadStorage();
                }
            }
        }
        return instance;
    }

    private UploadStorage() {
        log("UploadStorage init");
        mUploadConfigFile = new File(CachePaths.getSelfieDir());
        mUgcVideoInfos = new ArrayList<>();
        readUploadInfoFromStorage();
    }

    private void readUploadInfoFromStorage() {
        try {
            List<UgcVideoInfo> list = new ArrayList<>();
            readConfigData(list, mUploadConfigFile);
            mUgcVideoInfos.clear();
            for (UgcVideoInfo ugcVideoInfo : list) {
                // Records of the logged-in user get the current ticket and nickname. isLoggedIn is
                // checked first, so getUid is asked only when someone is logged in.
                if (LoginHelper.isLoggedIn()
                        && LoginHelper.getUid().equals(ugcVideoInfo.uid)) {
                    User user = LoginHelper.getCurrentUser();
                    if (user != null) {
                        ugcVideoInfo.ticket = user.getTicket();
                        ugcVideoInfo.nickName =user.getNickname();
                    }
                }
                // Records in state 3 are dropped and every other record is forced to state 4. For
                // example, loaded states 3, 1 and 8 leave two records, both in state 4.
                if(ugcVideoInfo.state != 3){
                    ugcVideoInfo.state = 4;
                    mUgcVideoInfos.add(ugcVideoInfo);
                }
            }
            log("readFromStorage , size:" +mUgcVideoInfos.size());
        } catch (Exception e) {
            Logger.logErrorWithThrowable(this, "readFromStorage error", e);
        }
    }

    /**
     * Appends the parsed records to result. It returns unchanged when an argument is null or the
     * file is missing. Parse and I/O errors are printed and swallowed, leaving result as it was.
     */
    private void readConfigData(List<UgcVideoInfo> result, File file) {
        if (result == null || file == null || !file.exists()) {
            return;
        }
        RandomAccessFile randomAccessFile = null;
        FileLock fileLock = null;
        try {
            // The file is opened in rw mode because FileChannel.lock() takes an exclusive lock,
            // which a read-only channel would reject.
            randomAccessFile = new RandomAccessFile(file, "rw");
            fileLock = randomAccessFile.getChannel().lock(); //获得文件锁

            // The whole file goes into one array sized by its length. The bytes are decoded with
            // the platform charset, the same one getBytes uses when saving.
            int fileLength = (int) randomAccessFile.length();
            byte[] fileContent = new byte[fileLength];
            randomAccessFile.read(fileContent); //读取文件中的内容
            result.addAll(JsonUtils.fromJsonList(new String(fileContent), UgcVideoInfo.class));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                    // the lock may already be gone with the closed channel
                }
            }
        }
    }

    /**
     * Constructing the FileOutputStream truncates the file before the lock is taken. The full list
     * is then written as one JSON array from a copy made under the monitor, so serializing does
     * not race with add or remove.
     */
    public void saveUploadInfoToStorage() {
        log("saveUploadInfoToStorage");
        FileOutputStream stream = null;
        FileLock fileLock = null;
        try {
            stream = new FileOutputStream(mUploadConfigFile);
            fileLock = stream.getChannel().lock(); //获得文件锁
            List<UgcVideoInfo> list = new ArrayList<>();
            synchronized (this) {
                list.addAll(mUgcVideoInfos);
            }
            stream.write(JsonUtils.toJson(list).getBytes());
            stream.flush();
        } catch (Exception e) {
            Logger.logErrorWithThrowable(this, "saveToStorage error", e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                Logger.logErrorWithThrowable(this, "saveToStorage error", e);
            }
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                    // the lock may already be gone with the closed channel
                }
            }
        }
    }

    synchronized boolean containsUgcVideo(UgcVideoInfo videoInfo) {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.id)) {
            return false;
        }
        return findUgcVideoInfoById(videoInfo.id) != null;
    }

    /**
     * Returns true only when a new id is appended. For a known id, the stored record's cacheFlag
     * is reset to 0, the passed object is not kept, and the method returns false.
     */
    synchronized boolean addUgcVideo(UgcVideoInfo videoInfo) {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.id)) {
            return false;
        }

        UgcVideoInfo oldVideoInfo = findUgcVideoInfoById(videoInfo.id);
        if(oldVideoInfo == null){
            videoInfo.cacheFlag = 0;
            return mUgcVideoInfos.add(videoInfo);
        }else{
            oldVideoInfo.cacheFlag = 0;
        }

        return false;
    }

    /**
     * cacheFlag is set to 1 on the passed object even if it is not in the list. Removal matches
     * through UgcVideoInfo.equals.
     */
    synchronized void removeUgcVideo(UgcVideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        videoInfo.cacheFlag = 1;
        mUgcVideoInfos.remove(videoInfo);
    }

    /**
     * Returns a new list of the logged-in user's records, or an empty list when nobody is logged
     * in. The elements are the stored objects themselves, so edits to them show up in later saves.
     */
    public List<UgcVideoInfo> getUploadingList(){
        synchronized (this){
            List<UgcVideoInfo> infos = new ArrayList<>();
            if(LoginHelper.isLoggedIn()){
                for(int i = 0 ; i < mUgcVideoInfos.size(); i++){
                    if(mUgcVideoInfos.get(i).uid.equals(LoginHelper.getUid())){
                        infos.add(mUgcVideoInfos.get(i));
                    }
                }
            }
            return infos;
        }
    }

    /**
     * A linear scan returns the first record with the given id, or null. The monitor is reentrant,
     * so the synchronized callers can use it.
     */
    UgcVideoInfo findUgcVideoInfoById(String id) {
        synchronized (this) {
            for (int i = 0; i < mUgcVideoInfos.size(); i++) {
                UgcVideoInfo oldVideoInfo = mUgcVideoInfos.get(i);
                if (oldVideoInfo.id.equals(id)) {
                    return oldVideoInfo;
                }
            }
            return null;
        }
    }

	private static void log(String text) {
		UploadUtils.log("UploadStorage " + text);
	}
}
