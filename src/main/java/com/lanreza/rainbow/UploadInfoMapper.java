/*
 * Static helpers that prepare upload task beans before they are sent to the service and used in
 * tracking maps.
 */
package com.lanreza.rainbow;

import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.bean.UploadSlaverInfo;

import java.util.HashMap;
import java.util.Map;

public class UploadInfoMapper {
    // 将为 null 的 map 替换为空 map
    public static UploadMasterInfo normalize(UploadMasterInfo masterInfo) {
        if (masterInfo == null) {
            return null;
        }
        if (masterInfo.extRequestParam == null) {
            masterInfo.extRequestParam = new HashMap<>(0);
        }
        if (masterInfo.uploadFiles == null) {
            masterInfo.uploadFiles = new HashMap<>(0);
        }
        // The object is changed in place and returned, so the caller's instance and each file
        // entry also gain these empty maps.
        for (Map.Entry<String, UploadSlaverInfo> fileEntry : masterInfo.uploadFiles.entrySet()) {
            if (fileEntry.getValue().extRequestParam == null) {
                fileEntry.getValue().extRequestParam = new HashMap<>(0);
            }
        }
        return masterInfo;
    }

    public static String getId(UploadMasterInfo uploadInfo) {
        // Null-safe id used for the "id" value in tracking maps; a null id field on a non-null
        // info is passed on as null.
        return uploadInfo != null ? uploadInfo.id : "info_is_null";
    }
}
