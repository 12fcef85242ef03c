/*
 * Copies the app's private database file into a v_mate folder on external storage, on a background
 * thread. migrateIfNeeded checks a static switch and the write-storage permission, then hands
 * migrateDatabase to a worker thread. migrateDatabase stops early if the folder already exists
 * (after reporting the size of any copy there), if the database is under 7000 bytes while a WAL
 * file exists, or if available internal space is at most 10240; otherwise it creates the folder
 * and copies the file unless a copy is already present. Failures are logged and swallowed.
 */
package com.uc.vmlite.ui.ugc.im.service;

import android.Manifest;
import android.os.Environment;

import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.db.DatabaseManager;
import com.uc.vmlite.db.dao.DbLog;
import com.uc.vmlite.permission.core.PermissionUtils;
import com.uc.vmlite.ui.ugc.im.SizeReporter;
import com.elverix.base.thread.ThreadUtils;
import com.elverix.base.util.FileUtils2;

import java.io.File;

public class ImSqlMigrator {

  /**
   * Public and mutable: setting it to false turns migrateIfNeeded into a no-op.
   */
  public static boolean enabled = true;

  public static void migrateIfNeeded() {
    if (!enabled) {
      return;
    }
    if (!PermissionUtils.hasPermissions(AppContextProvider.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      DbLog.log("not permission return");
      return;
    }
    // The copy runs off the caller's thread; the second argument is a label string passed to
    // ThreadUtils.
    ThreadUtils.execute(() -> migrateDatabase(), "ImSqlMigrate:run()ImSql");
  }

  private static void migrateDatabase() {
    try {
      DbLog.log("run");
      String targetFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/v_mate";
      File sdcardFile = new File(targetFolder);
      // The folder's presence, not the file's, ends the run; if the copy itself is absent,
      // File.length returns 0 and 0 is reported.
      if (sdcardFile.exists()) {
        DbLog.log("sdcardFile exists so return");
        String targetPath = sdcardFile.getAbsolutePath() + File.separator + DatabaseManager.getDbName();
        long length = new File(targetPath).length();
        SizeReporter.report(length);
        return;
      }
      File dataFile = AppContextProvider.getContext().getDatabasePath(DatabaseManager.getDbName());
      // A small database file with a pending WAL file is not copied yet.
      if (dataFile.length() < 7 * 1000L) {
        File wal = AppContextProvider.getContext().getDatabasePath("elverix.db-wal");
        DbLog.log("dataFile not normal:" + dataFile.length());
        // A file under 7000 bytes with no WAL file still goes on to the space check and the copy.
        if (wal.exists()) {
          DbLog.log("need push so return");
          return;
        }
      }
      long romSize = FileUtils2.getAvailableDataSize();
      DbLog.log("romSize:" + romSize);
      if (romSize <= 10 * 1024L) {
        DbLog.log("romSize so small so return");
        return;
      }
      if (!sdcardFile.exists()) {
        boolean mkdirs = sdcardFile.mkdirs();
        DbLog.log("create-sdcard-result:" + mkdirs);
      } else {
        DbLog.log("sdcard exists v_mate file");
      }
      String downloadPath = sdcardFile.getAbsolutePath() + File.separator + DatabaseManager.getDbName();
      File downloadFile = new File(downloadPath);
      // An existing copy is left alone, never overwritten.
      if (!downloadFile.exists()) {
        DbLog.log("sdcard not v_mate/elverix.db file");
        long start = System.currentTimeMillis();
        FileUtils2.copyFile(dataFile, downloadFile);
        DbLog.log("copy-finish:" + (System.currentTimeMillis() - start));
      } else {
        DbLog.log("sdcard exists v_mate/elverix.db file ");
      }
    } catch (Exception e) {
      DbLog.log("run:" + e.getMessage());
    }
  }

}
