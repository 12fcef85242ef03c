/*
 * Sends HTTP POST requests through one shared OkHttp client. postForm sends url-encoded forms, and
 * uploadMultipart sends multipart bodies that can stream a file or an InputStream while reporting
 * progress. Both take their fields from UploadParams.getParams. A non-2xx status becomes an
 * HttpException, and so does any other I/O failure. postForm declares that exception, while
 * uploadMultipart rethrows it undeclared and also reports a bad status to the callback.
 * getInstance builds the single instance, and with it the client, on first use.
 */
package com.lanreza.rainbow.upload2;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.lanreza.rainbow.log.Logger;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class HttpUploader {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile HttpUploader instance = null;

    /**
     * Static and assigned by initClient; calling initClient again replaces the client for all
     * later requests.
     */
    private static OkHttpClient client = null;

    private HttpUploader() {
        initClient();
    }

    public static HttpUploader getInstance() {
        if (instance == null) {
            synchronized (HttpUploader.class) {
                if (instance == null)
                    instance = new HttpUploader();
            }
        }
        return instance;
    }

    public void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Waits up to 200 seconds to connect and between reads, and up to 300 seconds between
        // writes.
        builder.connectTimeout(200, TimeUnit.SECONDS);
        builder.readTimeout(200, TimeUnit.SECONDS);
        builder.writeTimeout(300, TimeUnit.SECONDS);
        client = builder.build();
    }

    /**
     * Sends the parameters as application/x-www-form-urlencoded and returns the response body text
     * for a 2xx status. Any other status throws HttpException carrying the code and message.
     */
    public String postForm(String url, final UploadParams data) throws HttpException {
        FormBody.Builder form = new FormBody.Builder();
        Map<String, String> params = data.getParams();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                continue;
            }
            String value = e.getValue() == null ? "" : e.getValue();
            form.add(e.getKey(), value);
        }

        Logger.debug("OKHttp", "submitPostRequest url = " + url);
        Request.Builder builder = new Request.Builder();
        Request request = builder
                .url(url).post(form.build())
                .build();

        Response res = null;
        try {
            res = client.newCall(request).execute();
            if(!res.isSuccessful()){
                throw new HttpException(res.code(), res.message());
            }
            // string() reads the whole body into memory; the finally block then closes the
            // response.
            return res.body().string();
        } catch (IOException e) {
            // An HttpException raised inside the try is passed on unchanged; any other IOException
            // is wrapped in a new HttpException.
            if(e instanceof HttpException){
                throw (HttpException)e;
            }
            throw new HttpException(e);
        } finally {
            // res is still null if execute threw; closeQuietly skips null and swallows errors from
            // closing.
            Util.closeQuietly(res);
        }
    }

    public interface ResultCallback {
        boolean onSuccess(String data);

        void onFailure(HttpException e);
    }

    /**
     * Receives the total size and the bytes written so far for the file or stream part, once after
     * each read.
     */
    public interface ProgressCallback extends ResultCallback {
        void onProgress(long totalSize, long transferredSize);
    }

    /**
     * Returns the body text of a 2xx response after passing it to cb.onSuccess. For any other
     * status, cb.onFailure gets the HttpException before it is thrown. An I/O failure is wrapped
     * and thrown without calling onFailure. cb may be null.
     */
    public String uploadMultipart(String url, UploadParams params, final ProgressCallback cb) {
        try {
            MultipartBody body = buildMultipartBody(params, cb);
            Request request = new Request.Builder().url(url).post(body).build();
            Response r = null;

            try {
                r = client.newCall(request).execute();
                if (r.isSuccessful()) {
                    String rb = r.body().string();
                    if (cb != null)
                        cb.onSuccess(rb);

                    return rb;
                }
                HttpException e = new HttpException(r.code(), r.message());
                if (cb != null)
                    cb.onFailure(e);
                throw e;
            } catch (IOException e) {
                if(e instanceof HttpException){
                    throw (HttpException)e;
                }
                throw new HttpException(e);
            } finally {
                Util.closeQuietly(r);
            }
        } catch (Throwable t) {
            // sneakyThrow lets the exception escape unchanged even though this method declares no
            // checked exception.
            throw sneakyThrow(t);
        }
    }

    /**
     * Adds one text part per entry of getParams with a non-null key and value, which includes
     * global and sign params. It then
     * adds the file part and then the stream part, each only if set. Both can be present in one
     * body.
     */
    private MultipartBody buildMultipartBody(UploadParams params, final ProgressCallback cb) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        Map<String, String> p = params.getParams();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                continue;
            }
            builder.addFormDataPart(e.getKey(), e.getValue());
        }

        final UploadParams.FileInfo fileInfo = params.getFile();
        if (fileInfo != null) {
            // The file is opened only when OkHttp writes the body, so it must still exist then,
            // and its length comes from File.length() at that time.
            RequestBody rb = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(fileInfo.mimeType);
                }

                @Override
                public long contentLength() {
                    return fileInfo.file.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    Source source = null;
                    try {
                        source = Okio.source(fileInfo.file);
                        long outputSize = contentLength();
                        long readedSize = 0;
                        // Moves up to 8192 bytes per read into the sink's buffer, emits complete
                        // segments and reports the running total. For a 20000-byte file, progress
                        // reports 8192, 16384 and then 20000.
                        for (long readCount;
                             (readCount = source.read(sink.buffer(), 8192)) != -1; ) {
                            readedSize += readCount;
                            sink.emitCompleteSegments();
                            if (cb != null) {
                                cb.onProgress(outputSize, readedSize);
                            }

                        }
                    } finally {
                        Util.closeQuietly(source);
                    }
                }
            };

            // The file's full path is sent as the part's filename.
            builder.addFormDataPart(fileInfo.fieldName, fileInfo.file.getPath(), rb);
        }

        final UploadParams.StreamInfo streamInfo = params.getStream();
        if (streamInfo != null) {
            RequestBody rb = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(streamInfo.mimeType);
                }

                // The declared length is streamInfo.length when positive, otherwise unknown (-1):
                // available() may be smaller than the whole stream, which is then sent to its end.
                @Override
                public long contentLength() {
                    return streamInfo.length > 0 ? streamInfo.length : -1;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    Source source = null;
                    try {
                        source = Okio.source(streamInfo.stream);
                        // With no declared length, the total reported to progress is the
                        // available() count at the start, which can be less than the stream holds.
                        long outputSize = streamInfo.length > 0 ? streamInfo.length : streamInfo.stream.available();
                        long readedSize = 0;
                        long readLimit = 8192;
                        // The first read never asks for more than the declared length: with a
                        // length of 5000 it asks for 5000 bytes, not 8192.
                        if (streamInfo.length > 0 && outputSize < readLimit) {
                            readLimit = outputSize;
                        }

                        for (long readCount;
                             (readCount = source.read(sink.buffer(), readLimit)) != -1 && readLimit > 0; ) {
                            readedSize += readCount;
                            sink.emitCompleteSegments();
                            if (cb != null) {
                                cb.onProgress(outputSize, readedSize);
                            }
                            // With a declared length, copying stops once that many bytes are sent,
                            // even if the stream holds more.
                            if (streamInfo.length > 0 && readedSize >= streamInfo.length) {
                                break;
                            }
                            // Shrinks the next read to what remains. With a length of 10000, the
                            // first read takes 8192, diff is 1808, the next read asks for 1808,
                            // and the loop then breaks at 10000.
                            long diff = outputSize - readedSize;
                            if(streamInfo.length > 0 && diff < 8192){
                                readLimit = diff;
                            }
                        }
                    } finally {
                        Util.closeQuietly(source);
                    }
                }
            };
            // The stream part uses the caller's fileName, whereas the file part uses the file
            // path.
            builder.addFormDataPart(streamInfo.fieldName, streamInfo.fileName, rb);
        }

        return builder.build();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
