/*
 * Collects the fields of one upload request: text parameters plus at most one file part and one
 * stream part, which HttpUploader turns into a form or multipart body. getParams builds a new map
 * on each call, merging the SDK's global parameters, these parameters and the sign parameters
 * computed from both. Later sources win on duplicate keys.
 */
package com.lanreza.rainbow.upload2;

import android.text.TextUtils;

import com.lanreza.rainbow.UploadSdk;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class UploadParams {

    protected Map<String, String> params = new HashMap<String, String>();

    protected FileInfo file;

    /**
     * Merge order is global, then own, then sign parameters. For example, a key present in both
     * the global and own params takes the own value, unless the sign map also has that key.
     */
    public Map<String, String> getParams() {
        Map<String, String> paramsWithSign = new HashMap<String, String>(params.size());
        Map<String, String> globalParams = UploadSdk.getInstance().getGlobalParams();
        paramsWithSign.putAll(globalParams);
        paramsWithSign.putAll(params);
        paramsWithSign.putAll(UploadSdk.getInstance().getSignParams(globalParams, params));
        return paramsWithSign;
    }


    /**
     * Null or empty keys are ignored. A null value is stored, and entries with null values are
     * dropped later when the request body is built.
     */
    public void put(String k, String v) {
        if (TextUtils.isEmpty(k)) {
            return;
        }

        params.put(k, v);
    }

    /**
     * Stores v as decimal text, so 42 becomes "42".
     */
    public void putLong(String k, long v){
        put(k, String.valueOf(v));
    }

    /**
     * Null values are skipped here, and empty keys are skipped by put.
     */
    public void putAll(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            put(e.getKey(), e.getValue());
        }
    }

    public FileInfo getFile() {
        return file;
    }

    protected StreamInfo stream;

    /**
     * Replaces any earlier stream. Does nothing if the key is empty or the stream is null. A
     * length of 0 or less makes the upload send the stream to its end.
     */
    public void setStream(String key, String fileName, InputStream stream, long length, String mimeType) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (stream == null) {
            return;
        }

        this.stream = new StreamInfo();
        this.stream.fieldName = key;
        this.stream.fileName = fileName;
        this.stream.stream = stream;
        this.stream.length = length;
        if (!TextUtils.isEmpty(mimeType)) {
            this.stream.mimeType = mimeType;
        } else {
            this.stream.mimeType = "application/octet-stream";
        }

    }


    public class FileInfo {
        public String fieldName;

        public File file;

        public String mimeType;
    }

    public class StreamInfo {
        public String fieldName;
        public String fileName;
        public InputStream stream;
        public long length;
        public String mimeType;
    }

    public StreamInfo getStream() {
        return stream;
    }
}
