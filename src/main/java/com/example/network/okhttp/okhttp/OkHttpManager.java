/*
 * Builds OkHttp requests from a path, a header holder, a type code and a parameter map, sends them
 * on OkHttp's own threads and hands the body text or an error message back on the main thread.
 * requestAsyn resolves the URL with getUrl, adds headers with addHeaders, which reads or creates
 * the stored device id, and picks GET or a form POST by type. The enqueued callback routes each
 * outcome through successCallBack or failedCallBack.
 */
package com.example.network.okhttp.okhttp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.Brivovo.net.UrlManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求管理（OkHttp）。
 * <p>
 * requestAsyn 的 type：0 GET（参数拼在查询串里）；1 POST 表单；3 POST 表单（卡支付）；
 * 5 POST 表单（统计接口，绝对地址）；6 POST 表单，只有一个字段 param = 页面给的原始 JSON。
 * 以 http:// 或 https:// 开头的地址原样使用，其余地址在请求时接在 UrlManager.MainURL 之后。
 * 每个请求带请求头：HeaderEntity 中非空的 cid、currency，以及 deviceId（补零到 36 位的 ANDROID_ID）、
 * version（App 的 versionName）、systemType = "Android"。
 * 回调在主线程执行；非 2xx 的 HTTP 状态或 IO 异常走 onReqFailed。
 */
public class OkHttpManager {

    private static final int TYPE_GET = 0;
    private static final int TYPE_POST_PARAM = 6;

    /**
     * The one shared instance; getInstance is synchronized so two first calls cannot create two.
     */
    private static OkHttpManager mInstance;
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private Context mContext;

    private OkHttpManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized OkHttpManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OkHttpManager(context);
        } else {
            // Later calls only swap in the caller's application context, so the client and its
            // connection pool stay shared.
            mInstance.mContext = context.getApplicationContext();
        }
        return mInstance;
    }

    /**
     * 异步请求
     *
     * @param path     接口地址（相对 UrlManager.MainURL）或完整 URL
     * @param header   请求头参数
     * @param type     请求类型，见类说明
     * @param params   参数
     * @param callBack 回调（主线程）
     */
    public void requestAsyn(String path, HeaderEntity header, int type, Map<String, String> params,
                                final ReqCallBack<String> callBack) {
        Request.Builder builder = new Request.Builder();
        addHeaders(builder, header);
        String url = getUrl(path);
        // Only type 0 is a GET; every other value, listed or not, becomes a form POST.
        if (type == TYPE_GET) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            builder.url(urlBuilder.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (type == TYPE_POST_PARAM) {
                // Type 6 sends only the "param" entry, so params must not be null here and any
                // other entries are dropped; a missing entry posts an empty string.
                form.add("param", valueOf(params.get("param")));
            } else if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Null values go out as empty strings, so every key in the map is sent.
                    form.add(entry.getKey(), valueOf(entry.getValue()));
                }
            }
            builder.url(url).post(form.build());
        }

        mOkHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failedCallBack(e.toString(), callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Only 2xx codes count as success; any other reaches onReqFailed as "HTTP "
                    // followed by the code and reason phrase.
                    if (response.isSuccessful()) {
                        successCallBack(response.body().string(), callBack);
                    } else {
                        failedCallBack("HTTP " + response.code() + " " + response.message(), callBack);
                    }
                } finally {
                    // Closing in finally frees the connection even when reading the body throws.
                    response.close();
                }
            }
        });
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    private static String getUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // MainURL is read on each call, so changing it moves later requests; "cart/list" and
        // "/cart/list" both become MainURL + "/cart/list".
        return UrlManager.MainURL + (path.startsWith("/") ? path : "/" + path);
    }

    private void addHeaders(Request.Builder builder, HeaderEntity header) {
        if (header != null) {
            if (header.getCid() != null) builder.header("cid", header.getCid());
            if (header.getCurrency() != null) builder.header("currency", header.getCurrency());
        }
        builder.header("deviceId", getDeviceId());
        builder.header("version", getVersionName());
        builder.header("systemType", "Android");
    }

    /** 取保存的设备号；没有时用 ANDROID_ID 补零到 36 位并保存（与商品详情页的做法相同） */
    private String getDeviceId() {
        String deviceId = getAndroid(mContext);
        // Only when nothing is stored is ANDROID_ID read; a 16-character id gets 20 leading zeros
        // to reach 36 and is saved, so later calls return the stored value.
        if (deviceId == null || deviceId.equals("")) {
            deviceId = addZeroForNum(PhoneUtils.getAndroidId(mContext), 36);
            saveAndroidID(deviceId, mContext);
        }
        return deviceId;
    }

    private String getVersionName() {
        try {
            String name = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            // A missing version name or package gives an empty header value rather than an
            // exception.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private void successCallBack(final String result, final ReqCallBack<String> callBack) {
        // Posting to the main looper lets callers touch views in the callback; a null callback
        // drops the result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqSuccess(result);
                }
            }
        });
    }

    private void failedCallBack(final String errorMsg, final ReqCallBack<String> callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqFailed(errorMsg);
                }
            }
        });
    }

    /** 保存的设备号，没有时返回 "" */
    public String getAndroid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AndroidID", Context.MODE_PRIVATE);
        return sp.getString("AndroidID", "");
    }

    public void saveAndroidID(String androidID, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("AndroidID", Context.MODE_PRIVATE).edit();
        editor.putString("AndroidID", androidID);
        // commit writes synchronously, so the id is stored before the request goes out.
        editor.commit();
    }

    /** 在左边补 0 直到长度为 strLength，如 ("abc", 5) -> "00abc"；null 当作空串 */
    public static String addZeroForNum(String str, int strLength) {
        StringBuilder sb = new StringBuilder(str == null ? "" : str);
        // Strings already at or over the length come back unchanged.
        while (sb.length() < strLength) {
            sb.insert(0, "0");
        }
        return sb.toString();
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getTodayAllDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public interface ReqCallBack<T> {
        /** 响应成功 */
        void onReqSuccess(T result);

        /** 响应失败 */
        void onReqFailed(String errorMsg);
    }
}
