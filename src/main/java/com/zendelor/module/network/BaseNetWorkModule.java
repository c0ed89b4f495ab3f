/*
 * Singleton HTTP helper: getInstance creates one shared instance under a class lock. getAsync and
 * postAsync queue request on a cached thread pool. request opens a connection with 10-second
 * timeouts and, for POST, writes the JSON body. It then checks the status and reads the body as
 * UTF-8. The result or the IOException is posted to a main-looper Handler, so ResultCallback
 * methods run on the UI thread.
 */
package com.zendelor.module.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP for the data modules. Each request runs on the module's own worker threads;
 * the reply is handed to the ResultCallback on the main thread.
 */
public class BaseNetWorkModule {
    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile BaseNetWorkModule mBaseNetWorkModule = null;
    private String TAG = "BASE_NET_WORK_MODULE";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;
    /**
     * Creates threads as needed and reuses idle ones, so concurrent requests do not queue behind
     * each other.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface ResultCallback {
        void onFailure(IOException e);
        void onResponse(String body);
    }

    public static BaseNetWorkModule getInstance(){
        if(mBaseNetWorkModule!=null){
            return mBaseNetWorkModule;
        }
        synchronized (BaseNetWorkModule.class){
            if(mBaseNetWorkModule==null){
                mBaseNetWorkModule = new BaseNetWorkModule();
            }
        }
        return mBaseNetWorkModule;
    }

    /**
     * Joins the map as "key=value&key=value". Values are not encoded; callers replace spaces
     * themselves.
     */
    public static StringBuffer mapToURL(Map<String, String> info){
        StringBuffer buffer = new StringBuffer();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            if(buffer.length() > 0){
                buffer.append("&");
            }
            buffer.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return buffer;
    }

    public void getAsync(final String url, final ResultCallback callback){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                request("GET", url, null, callback);
            }
        });
    }

    public void postAsync(final String url, final String jsonBody, final ResultCallback callback){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                request("POST", url, jsonBody, callback);
            }
        });
    }

    /**
     * Runs on a worker thread. A reply outside 2xx, or any I/O error, is reported as onFailure.
     */
    private void request(String method, String url, String jsonBody, final ResultCallback callback){
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            if(jsonBody != null){
                // The fixed length is the byte count, not the char count; a non-ASCII character
                // takes more than one UTF-8 byte.
                byte[] data = jsonBody.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            // This sends the request if it has not gone yet; for example, 204 passes the check
            // below and 404 is reported as a failure.
            int code = connection.getResponseCode();
            if(code < 200 || code >= 300){
                throw new IOException("Unexpected code " + code + " for " + url);
            }
            final String body = readBody(connection.getInputStream());
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(body);
                }
            });
        } catch (final IOException e) {
            Log.e(TAG, method + " " + url + " failed: " + e.toString());
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e);
                }
            });
        } finally {
            // Runs on success and on failure, after the callback is posted but maybe before it
            // runs.
            if(connection != null){
                connection.disconnect();
            }
        }
    }

    /**
     * Reads in 4096-byte chunks until end of stream and closes the stream even if a read fails.
     */
    private String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
