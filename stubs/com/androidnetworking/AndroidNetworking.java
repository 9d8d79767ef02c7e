// Stand-in for Fast Android Networking (not served by any registry): the calls the app makes,
// done for real with OkHttp, replies delivered on the main thread as the library does.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
