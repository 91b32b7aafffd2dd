/*
 * Wraps one shared OkHttpClient for form POSTs, query-string GETs and multipart image uploads,
 * each reporting the response body or an error through HttpCallback. getInstance must be called
 * first: it records the application context that the cookie store, connectivity check and toasts
 * use. post and get check connectivity, build the request on a new thread and enqueue it, while
 * uploadImage enqueues directly from the caller. Results from OkHttp's threads are posted through
 * one Handler, so callbacks run on the thread that created the singleton; onSuccess receives the
 * body whatever the HTTP status.
 */
package cn.garlefen.konka.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import app.log.Logger;
import cn.garlefen.konka.R;
import cn.garlefen.konka.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {
    private OkHttpClient client;
    /**
     * Replaced on every getInstance call, always with the application context rather than the
     * caller's own.
     */
    private static Context appContext;
    private static HttpUtil instance;
    private static final MediaType formType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType markdownType = MediaType.parse("text/x-markdown; charset=utf-8");
    /**
     * Created in the constructor with no Looper argument, so it is tied to the creating thread's
     * Looper; the first getInstance call must come from a thread that has one.
     */
    private Handler handler;

    private HttpUtil() {
        // Connect, read and write each time out after ten seconds, and cookies go through
        // CookieJarImpl.
        client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .cookieJar(new CookieJarImpl())
                .build();
        handler = new Handler();
    }

    public static HttpUtil getInstance(Context context) {
        // Set before the instance is built, because CookieJarImpl reads appContext when the
        // constructor creates it.
        appContext = context.getApplicationContext();
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Sends params as a form body. With no network it shows a toast and calls onError at once on
     * the caller's thread; a later transport failure also shows a toast before onError. Both
     * happen only when callback is non-null.
     */
    public void post(final String url, final Map<String, Object> params, final HttpCallback callback) {
        try {
            if (isNetworkAvailable()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("HttpUtil", "----URL:" + url);
                        FormBody.Builder formBuilder = new FormBody.Builder();
                        if (params != null && params.keySet().size() != 0) {
                            for (String s : params.keySet()) {
                                // Values pass through string concatenation, so the number 5 is
                                // sent as 5 and a null value as the text null.
                                formBuilder.add(s, "" + params.get(s));
                            }
                        }
                        FormBody requestBody = formBuilder.build();
                        Request request = new Request.Builder()
                                .url(url)
                                .post(requestBody)
                                .build();
                        // enqueue returns at once and runs the call on OkHttp's own threads, so
                        // the started thread ends right after building the request.
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Logger.e("---------onFailure");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            ToastUtil.showToast(appContext, appContext.getString(R.string.net_error));
                                            callback.onError();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                final String body;
                                try {
                                    // The body can be read only once; a read failure is handed to
                                    // onFailure so the caller still gets onError.
                                    body = response.body().string();
                                } catch (IOException e) {
                                    onFailure(call, e);
                                    return;
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onSuccess(body);
                                    }
                                });
                            }
                        });
                    }
                }).start();
            } else if (callback != null) {
                ToastUtil.showToast(appContext, appContext.getString(R.string.check_network_msg));
                callback.onError();
            }
        } catch (Exception e) {
            // Exceptions raised before the thread starts, such as from the connectivity check, are
            // only logged.
            e.printStackTrace();
            Logger.d("---error" + e);
        }
    }

    /**
     * Same flow as post, but params go into the query string, and errors, including no network,
     * show no toast.
     */
    public void get(final String url, final Map<String, Object> params, final HttpCallback callback) {
        if (isNetworkAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder s = null;
                    if (params != null) {
                        s = new StringBuilder();
                        s.append("?");
                        for (Map.Entry<String, Object> entry : params.entrySet()) {
                            // Values are encoded with Uri.encode but keys are not; for a map
                            // holding a=1 and b=x y the suffix becomes ?a=1&b=x%20y, in the map's
                            // iteration order.
                            s.append(entry.getKey() + "=" + Uri.encode(String.valueOf(entry.getValue())));
                            s.append("&");
                        }
                        // Drops the trailing ampersand; for an empty map it drops the lone
                        // question mark, leaving the URL unchanged.
                        s.deleteCharAt(s.length() - 1);
                    }
                    Request request;
                    if (s != null) {
                        request = new Request.Builder().url(url + s.toString()).get().build();
                    } else {
                        request = new Request.Builder().url(url).get().build();
                    }
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onError();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String body;
                            try {
                                body = response.body().string();
                            } catch (IOException e) {
                                onFailure(call, e);
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onSuccess(body);
                                }
                            });
                        }
                    });
                }
            }).start();
        } else {
            if (callback != null)
                callback.onError();
        }
    }

    private class CookieJarImpl implements CookieJar {
        /**
         * Built with appContext when the singleton is constructed; each cookie is saved under the
         * URL of the response that set it and looked up again by request URL.
         */
        private final PersistentCookieStore cookieStore = new PersistentCookieStore(appContext);

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Null or empty lists and null entries are skipped.
            if (cookies != null && cookies.size() > 0) {

                for (Cookie item : cookies) {

                    if (item != null)
                        cookieStore.saveCookie(url, item);
                }
            }

        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return cookieStore.getCookies(url);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager conn = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        // No active network counts as unavailable.
        return info != null ? info.isAvailable() : false;
    }

    /**
     * For enqueued requests both methods run on the Handler's thread; the no-network error in post
     * and get runs on the caller's thread.
     */
    public interface HttpCallback {
        void onSuccess(String result);

        void onError();
    }

    /**
     * 上传图片
     */
    public void uploadImage(String url, String filePath, Map<String, Object> params, final HttpCallback callback) {
        // Unlike post and get, this neither checks connectivity nor starts a thread: it enqueues
        // straight away. The file goes in a part named img typed image/jpeg, followed by one text
        // part per param, and failures call onError without a toast.
        MediaType imageType = MediaType.parse("image/jpeg");
        File file = new File(filePath);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("img", file.getName(), RequestBody.create(imageType, file));
        if (params != null && params.keySet().size() != 0) {
            for (String s : params.keySet()) {
                bodyBuilder.addFormDataPart(s, "" + params.get(s));
            }
        }
        MultipartBody mBody = bodyBuilder
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "image/jpeg; charset=utf-8;")
                .post(mBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("-------onFailure");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onError();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onSuccess(body);
                    }
                });
            }
        });
    }

}
