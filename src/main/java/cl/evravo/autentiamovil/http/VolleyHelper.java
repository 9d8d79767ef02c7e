package cl.evravo.autentiamovil.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

import cl.evravo.autentiamovil.data.remote.models.response.VolleyErrorResponse;

/**
 * Posts a JSON body with Volley. The callback gets the reply's body; a failed request gets a JSON
 * text with "status" (the HTTP status, 404 without a reply, 900 for an unreadable reply) and
 * "glosa", or the error body itself when the server sent one with a status.
 */
public class VolleyHelper {
    private static final int TIMEOUT_MS = 30000;
    private static RequestQueue sQueue;

    private final Map<String, String> mHeaders;
    private final String mUrl;

    public VolleyHelper(Context context, Map<String, String> headers, String url) {
        mHeaders = headers;
        mUrl = url;
    }

    public void postRequestVolley(final JSONObject body, final onResponseMethod callback) {
        StringRequest request = new StringRequest(Request.Method.POST, mUrl, callback::action,
                error -> callback.action(errorJson(error))) {
            @Override
            public Map<String, String> getHeaders() {
                return mHeaders;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        // A POST creates records on the server, so it is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        queue().add(request);
    }

    private static synchronized RequestQueue queue() {
        if (sQueue == null) {
            // Built here rather than with Volley.newRequestQueue, which needs Apache's HTTP
            // client classes that current Android no longer carries.
            sQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sQueue.start();
        }
        return sQueue;
    }

    private static String errorJson(VolleyError error) {
        VolleyErrorResponse response = new VolleyErrorResponse();
        NetworkResponse networkResponse = error.networkResponse;
        response.setGlosa(String.valueOf(error.getMessage()));
        if (error instanceof ParseError) {
            response.setStatus(900);
        } else if (networkResponse == null) {
            response.setStatus(404);
        } else {
            String text = new String(networkResponse.data, StandardCharsets.UTF_8);
            try {
                if (new JSONObject(text).has("status")) return text;
            } catch (Exception e) {
                // not a JSON body: reported with the HTTP status below
            }
            response.setStatus(networkResponse.statusCode);
            response.setGlosa(text);
        }
        return new Gson().toJson(response);
    }
}
