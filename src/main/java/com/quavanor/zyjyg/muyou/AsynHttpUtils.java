/*
 * Sends one form-encoded POST per call on a new background thread, reads the whole response as
 * UTF-8 text and hands it to the callback through a main-looper Handler. Nothing comes back on
 * failure: errors are only logged, so a caller waiting for onResponse must cope with it never
 * arriving.
 */
package com.quavanor.zyjyg.muyou;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Form POSTs off the main thread; the response text goes to the callback on the main looper.
 */
public class AsynHttpUtils {

    /**
     * Called at most once per post, always on the main thread, and only after the whole response
     * body was read.
     */
    public interface Callback {
        void onResponse(String response);
    }

    /**
     * body is written as given, so it must already be URL-encoded key=value pairs; each call
     * starts its own thread, and a null callback would only fail later on the main thread.
     */
    public static void post(final String url, final String body, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    // read returns -1 at end of stream, which ends the loop; each chunk is at most
                    // 4096 bytes.
                    while ((read = in.read(buffer)) > 0) {
                        bytes.write(buffer, 0, read);
                    }
                    in.close();
                    conn.disconnect();
                    final String response = bytes.toString("UTF-8");
                    // A Handler on the main looper moves delivery to the UI thread, so onResponse
                    // may touch views directly.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (Exception e) {
                    // Every failure lands here, including a 15 s connect or read timeout and an
                    // HTTP error status, for which HttpURLConnection.getInputStream throws; the
                    // callback is then never called.
                    Log.w("AsynHttpUtils", "post " + url + " failed: " + e);
                }
            }
        }).start();
    }
}
