// Stand-in for the log helper of zhy's okhttputils (com.zhy.http.okhttp.utils.L): the library is
// not served by the registry; only L.e is called.
package com.zhy.http.okhttp.utils;

import android.util.Log;

public class L {

    private static final String TAG = "OkHttp";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
