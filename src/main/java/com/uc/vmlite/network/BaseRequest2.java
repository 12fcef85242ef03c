/*
 * Collects request parameters in two maps, query parameters and extras, plus an optional file
 * upload, and joins them into query strings that subclasses place in URLs. Each add method ignores
 * a call whose key or value is empty, and a repeated key replaces the earlier value. Subclasses
 * supply getAllParams and buildUrl. create returns the result of withDefaults on a new
 * CommonParams.
 */
package com.uc.vmlite.network;

import com.uc.vmlite.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public abstract class BaseRequest2 {

    public static BaseRequest2 create() {
        return new CommonParams().withDefaults();
    }

    protected Map<String, String> queryParams = new HashMap<>();
    protected Map<String, String> extraParams = new HashMap<>();
    protected FileUpload upload;
    protected Payload payload;

    public void addExtra(String key, String value) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        // Empty values are skipped, so a default such as an empty isp never reaches the map.
        if (StringUtils.isEmpty(value)) {
            return;
        }
        extraParams.put(key, value);
    }

    public void addQueryParam(String key, String value) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        if (StringUtils.isEmpty(value)) {
            return;
        }
        queryParams.put(key, value);
    }

    public void addIntParam(String key, int value) {
        addQueryParam(key, String.valueOf(value));
    }

    public void addLongParam(String key, long value) {
        addQueryParam(key, String.valueOf(value));
    }

    public void setUpload(final String fileName, final File file, final String contentType) {
        // Without a name or a file the call does nothing and any earlier upload stays; a missing
        // content type falls back to application/octet-stream.
        if (StringUtils.isEmpty(fileName)) {
            return;
        }
        if (file == null) {
            return;
        }
        upload = new FileUpload();
        upload.fileName = fileName;
        upload.file = file;
        if (!StringUtils.isEmpty(contentType)) {
            upload.contentType = contentType;
        } else {
            upload.contentType = "application/octet-stream";
        }
    }

    public FileUpload getUpload() {
        return upload;
    }

    public Payload getPayload() {
        return payload;
    }

    public abstract Map<String, String> getAllParams();

    public abstract String buildUrl(String baseUrl);

    public String buildQuery() {
        final Set<String> keys = queryParams.keySet();
        final Set<String> extra = extraParams.keySet();

        if (StringUtils.isEmpty(extra) && StringUtils.isEmpty(keys)) {
            return "";
        }

        List<String> temp = new ArrayList<>();
        // A TreeSet merges both key sets and sorts them into ascending string order; for example
        // _tm comes before app, which comes before query.
        Set<String> keySet = new TreeSet<>();
        keySet.addAll(extra);
        keySet.addAll(keys);

        temp.addAll(keySet);

        Map<String, String> paramMap = new HashMap<>();
        // Extras are put in last, so for a key present in both maps the extra value wins.
        paramMap.putAll(queryParams);
        paramMap.putAll(extraParams);
        return joinParams(temp, paramMap);
    }

    public String appendQuery(String baseUrl) {
        List<String> temp = new ArrayList<>();
        // Only query parameters are used here, taken in HashMap order, and the query is placed
        // after File.separator; with no query parameters the base comes back unchanged.
        final Set<String> keys = queryParams.keySet();
        if (!StringUtils.isEmpty(keys)) {
            for (String key : keys) {
                temp.add(key);
            }
            String query = joinParams(temp, queryParams);
            return baseUrl + File.separator + query;
        }
        return baseUrl;
    }

    private String joinParams(List<String> keySet, Map<String, String> paramMap) {
        if (StringUtils.isEmpty(keySet)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : keySet) {
            sb.append(key);
            sb.append("=");
            sb.append(paramMap.get(key));
            sb.append("&");
        }
        // Drops the trailing ampersand: keys a and b with values 1 and 2 give a=1&b=2; the empty
        // check above keeps this from running on an empty builder.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public class Payload {
        public InputStream stream;
        public long length;
        public String partName;
        public String contentType;
        public String fileName;
    }

    public class FileUpload {
        public File file;
        public String contentType;
        public String fileName;
    }
}
