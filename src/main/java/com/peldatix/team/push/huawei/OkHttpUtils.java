/*
 * Sends GET and JSON POST requests asynchronously through one shared OkHttpClient and turns each
 * reply into a callback. enqueue runs on OkHttp's side: it checks the HTTP status and parses the
 * body with Gson into the type captured by ResultCallback. It then posts onResponse or onError to
 * the main looper through the shared Handler. Network failures, non-2xx codes and bad or empty
 * JSON all go through fail, so the caller gets either onResponse or onError.
 */
package com.peldatix.team.push.huawei;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous calls to the backend over one shared client; the JSON answer is parsed into the
 * callback's type, and both callbacks run on the main thread.
 */
public class OkHttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * GET, with the params added to the URL's query.
     */
    public static <T> void getDataAsync(String url, Map<String, String> params, ResultCallback<T> callback) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL on the caller's thread,
        // before anything is enqueued; addQueryParameter percent-encodes keys and values.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callback);
    }

    /**
     * Does exactly what getDataAsync does.
     */
    public static <T> void getAppAsync(String url, Map<String, String> params, ResultCallback<T> callback) {
        getDataAsync(url, params, callback);
    }

    public static <T> void postJsonDataAsync(String url, String json, ResultCallback<T> callback) {
        // The JSON media type carries a UTF-8 charset, so OkHttp encodes the string as UTF-8.
        enqueue(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build(), callback);
    }

    private static <T> void enqueue(final Request request, final ResultCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException so it takes the same path as a lost
                    // connection; for example, a 500 reaches onError as "HTTP 500".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Gson returns null for an empty body, hence the null check below; malformed
                    // JSON throws JsonSyntaxException, which is a RuntimeException caught below.
                    final T result = gson.fromJson(response.body().string(), callback.type);
                    if (result == null) {
                        throw new JsonParseException("empty answer");
                    }
                    // OkHttp calls onResponse off the main thread, so the result is posted to the
                    // main looper before the callback sees it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    fail(request, e, callback);
                } finally {
                    // Closing in finally releases the connection on both the success and the error
                    // paths; by now the body has already been read into a string.
                    response.close();
                }
            }
        });
    }

    private static void fail(final Request request, final Exception e, final ResultCallback<?> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * T, the type the answer is parsed into, is read from the subclass's type argument.
     */
    public static abstract class ResultCallback<T> {
        /**
         * This works only for a subclass that fixes T, such as new ResultCallback<Version>(){...}.
         * A raw subclass has a plain Class as its superclass, and the cast throws
         * ClassCastException when the callback is constructed.
         */
        final Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
