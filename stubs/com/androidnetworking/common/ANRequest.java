// Stand-in for Fast Android Networking's request (see AndroidNetworking): a POST sent with OkHttp.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ANRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Request mRequest;

    private ANRequest(Request request) {
        mRequest = request;
    }

    public <T> void getAsObject(Class<T> type, ParsedRequestListener<T> listener) {
        // A body that Gson cannot parse throws on the main thread here and never reaches onError,
        // unlike the library, which reports parse errors through onError.
        send(body -> listener.onResponse(new Gson().fromJson(body, type)), listener::onError);
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        send(body -> {
            try {
                listener.onResponse(new JSONObject(body));
            } catch (Exception e) {
                listener.onError(new ANError(e, body));
            }
        }, listener::onError);
    }

    public void getAsString(StringRequestListener listener) {
        send(listener::onResponse, listener::onError);
    }

    private void send(Consumer<String> onBody, Consumer<ANError> onError) {
        CLIENT.newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> onError.accept(new ANError(e, null)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                int code = response.code();
                MAIN.post(() -> {
                    // A non-2xx status reaches onError with only its body, because this stub drops
                    // the status code, while the library's ANError also carries it.
                    if (code >= 200 && code < 300) onBody.accept(body);
                    else onError.accept(new ANError(null, body));
                });
            }
        });
    }

    public static class PostRequestBuilder {
        private final String mUrl;
        private final Map<String, String> mHeaders = new HashMap<>();
        private String mBody = "";
        private String mContentType = "application/json; charset=utf-8";

        public PostRequestBuilder(String url) {
            mUrl = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject body) {
            mBody = body.toString();
            return this;
        }

        public PostRequestBuilder addStringBody(String body) {
            mBody = body;
            return this;
        }

        public PostRequestBuilder addHeaders(Map<String, String> headers) {
            mHeaders.putAll(headers);
            return this;
        }

        public PostRequestBuilder setUserAgent(String userAgent) {
            mHeaders.put("User-Agent", userAgent);
            return this;
        }

        public PostRequestBuilder setContentType(String contentType) {
            mContentType = contentType;
            return this;
        }

        public ANRequest build() {
            Request.Builder builder = new Request.Builder().url(mUrl)
                    .post(RequestBody.create(mBody, MediaType.parse(mContentType)));
            mHeaders.forEach((name, value) -> {
                if (value != null) builder.header(name, value);
            });
            return new ANRequest(builder.build());
        }
    }
}
