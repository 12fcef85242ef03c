/*
 * Starts an asynchronous OkHttp GET for a URL and reports an InputStream or an error through the
 * callback, which may be null. An unparsable URL is reported as IllegalArgumentException and
 * returns null instead of a Call.
 */
package com.uc.base.image;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpFetcher
{

    public OkHttpFetcher()
    {
    }

    static Call enqueueRequest(final String url, final ResultCallback<InputStream> callback)
    {
        if(HttpUrl.parse(url) == null)
        {
            if(callback != null)
                callback.onError(new IllegalArgumentException((new StringBuilder()).append("unexpected url: ").append(url).toString()));
            return null;
        }
        Request request = (new Request.Builder()).url(url).build();
        Call call = (new OkHttpClient()).newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException ioexception)
            {
                if(callback != null)
                    callback.onError(ioexception);
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                // Any status code with a body goes to onResult; the body stream is passed on
                // unclosed, so reading and closing it is left to the callback. Callbacks run on
                // OkHttp's background threads.
                if(callback != null)
                    if(response.body() != null)
                        callback.onResult(response.body().byteStream());
                    else
                        callback.onError(new IOException("body is null"));
            }
        }
);
        return call;
    }

}
