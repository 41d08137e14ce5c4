/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry reached here
 * serves: only the members the app calls, doing the HTTP through OkHttp and calling back on the
 * main looper. A non-2xx reply, a network failure or an unreadable body goes to onError.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    /**
     * The context is ignored here, unlike in the library.
     */
    public static void initialize(Context context) {
        ANRequest.client();
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
