// Stand-in for Fast Android Networking's logging interceptor (see AndroidNetworking): an OkHttp
// interceptor that logs each call to android.util.Log.
package com.androidnetworking.interceptors;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {
    private static final String TAG = "HttpLoggingInterceptor";

    public enum Level { NONE, BASIC, HEADERS, BODY }

    private volatile Level mLevel = Level.NONE;

    public HttpLoggingInterceptor setLevel(Level level) {
        mLevel = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Level level = mLevel;
        Request request = chain.request();
        if (level == Level.NONE) return chain.proceed(request);
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        if (level != Level.BASIC) Log.d(TAG, request.headers().toString());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        Log.d(TAG, "<-- " + response.code() + " " + response.message() + " " + request.url()
                + " (" + (System.nanoTime() - start) / 1000000 + "ms)");
        if (level != Level.BASIC) Log.d(TAG, response.headers().toString());
        // At BODY level only the response body is logged here, while the library's interceptor,
        // like OkHttp's, also logs the request body.
        if (level == Level.BODY) Log.d(TAG, response.peekBody(Long.MAX_VALUE).string());
        return response;
    }
}
