/*
 * Builds file paths for recorded media inside a per-session folder under the "workspace" directory
 * of the UGC cache. The session folder name is kept in a static field. getSoundDir creates it on
 * first use, and every later path reuses it until createSoundDir starts a new one, so one
 * session's video, audio and typed files sit together. getMediaPath chooses a path from the media
 * type string and creates the file before returning it.
 */
package com.uc.vmlite.mv;

import com.uc.base.image.CachePaths;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

public class MediaPathHelper {
    private static String soundFolderName = "sound";
    /**
     * Holds only the folder name produced by buildTimestampName, not a full path;
     * getWorkspaceSubDir turns it into one.
     */
    private static String soundDir;
    private static boolean useSoundFolder;

    public static String getSoundDir() {
        if (CommonUtils.isEmpty(soundDir)) {
            createSoundDir();
        }
        return soundDir;
    }

    /**
     * Replaces the shared name, so paths handed out afterwards point to the new folder while
     * earlier paths still name the old one.
     */
    public static String createSoundDir() {
        soundDir = FileUtils2.buildTimestampName("");
        FileUtils2.makeDirs(getWorkspaceSubDir(soundDir));
        return soundDir;
    }

    /**
     * The directory is made on every call, so any path derived from it has an existing parent.
     */
    public static String getWorkspaceDir() {
        String dir = FileUtils2.joinPath(CachePaths.getUgcDir(), "workspace");
        FileUtils2.makeDirs(dir);
        return dir;
    }

    public static String getWorkspaceSubDir(String soundDir) {
        return FileUtils2.joinPath(getWorkspaceDir(), soundDir);
    }

    /**
     * The file name is the current time in milliseconds, so two calls within the same millisecond
     * return the same path.
     */
    public static String createMp3File(String folderName) {
        return FileUtils2.joinPath(CachePaths.getOtherCacheDir() + folderName, System.currentTimeMillis() + ".mp3");
    }

    /**
     * For an unlisted type such as "beat", the default branch gives "_beat.dat" in the session
     * folder. "video" and "SilenceMedia" both map to the same "_video.dat" path.
     */
    public static String getMediaPath(String type) {
        String path;
        switch (type) {
            case "audio":
                if (useSoundFolder) {
                    path = createMp3File(soundFolderName);
                } else {
                    path = getAudioPath();
                }
                // Cleared after every audio request, so a set flag affects one audio path at most.
                useSoundFolder = false;
                break;
            case "video":
            case "SilenceMedia":
                path = getVideoPath();
                break;
            case "CombineMedia":
                path = getCombinedPath(MediaPathHelper.getSoundDir());
                break;
            default:
                path = getFileInSoundDir("_" + type + ".dat");
                break;
        }
        FileUtils2.createFile(path);
        return path;
    }

    public static String getCombinedPath(String soundDir) {
        String temPath = FileUtils2.joinPath(getWorkspaceSubDir(soundDir), "combine.tmp");
        // An existing combine.tmp takes precedence; otherwise combine.dat in the same session
        // folder is returned.
        if (FileUtils2.fileExists(temPath)) {
            return temPath;
        }
        return FileUtils2.joinPath(getWorkspaceSubDir(soundDir), "combine.dat");
    }

    public static String getVideoPath() {
        return getFileInSoundDir("_video.dat");
    }

    public static String getAudioPath() {
        return getFileInSoundDir("_audio.dat");
    }

    /**
     * Goes through getSoundDir, so the session folder is named and created on first use.
     */
    private static String getFileInSoundDir(String fileName) {
        return FileUtils2.generatePath(getWorkspaceSubDir(getSoundDir()), fileName);
    }

}
