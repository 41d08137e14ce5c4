/* Stand-in for Fast Android Networking's request (see AndroidNetworking): a JSON post by OkHttp. */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static OkHttpClient client;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final Request request;

    public static synchronized OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    private ANRequest(Request request) {
        this.request = request;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        send(new Reply() {
            @Override
            public void ok(String body) throws JSONException {
                final JSONObject json = new JSONObject(body);
                main.post(() -> listener.onResponse(json));
            }

            @Override
            public void error(ANError error) {
                main.post(() -> listener.onError(error));
            }
        });
    }

    public void getAsString(final StringRequestListener listener) {
        send(new Reply() {
            @Override
            public void ok(String body) {
                main.post(() -> listener.onResponse(body));
            }

            @Override
            public void error(ANError error) {
                main.post(() -> listener.onError(error));
            }
        });
    }

    private interface Reply {
        void ok(String body) throws JSONException;

        void error(ANError error);
    }

    private void send(final Reply reply) {
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply.error(new ANError(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // A non-2xx reply becomes an ANError whose message is only "HTTP" and the
                        // status code. Fast Android Networking's ANError also carries the status
                        // code and the reply body as separate fields.
                        reply.error(new ANError("HTTP " + response.code()));
                    } else {
                        reply.ok(body);
                    }
                } catch (IOException | JSONException e) {
                    reply.error(new ANError(String.valueOf(e.getMessage())));
                } finally {
                    response.close();
                }
            }
        });
    }

    public static class PostRequestBuilder {
        private final Request.Builder builder;
        private String body = "{}";

        public PostRequestBuilder(String url) {
            builder = new Request.Builder().url(url);
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject json) {
            body = json.toString();
            return this;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            if (value != null) builder.addHeader(key, value);
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            builder.tag(tag);
            return this;
        }

        /**
         * The priority is ignored in this stub, unlike Fast Android Networking, which uses it to
         * order queued requests.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build());
        }
    }
}
