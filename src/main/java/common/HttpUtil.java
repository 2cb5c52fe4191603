/*
 * Performs a blocking HTTP GET and hands the status and body to a callback posted to the main
 * looper; the shared instance keeps no state between calls.
 */
package common;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    public interface Callback {
        /**
         * @param errorCode the HTTP status, 0 when the request failed
         */
        void onResponse(int errorCode, String result);
    }

    private static final HttpUtil INSTANCE = new HttpUtil();

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Runs a GET on the calling thread and hands the answer to the callback on the main thread.
     */
    public void get(String url, final Callback callback) {
        // Stay 0 and null unless the whole exchange succeeds.
        int code = 0;
        String body = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and ten seconds per blocked read, so a dead server ends in an
            // exception instead of a hang.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                code = connection.getResponseCode();
                // Statuses of 400 and up carry their body on the error stream, which may be null;
                // the loop guard then leaves the body empty.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the response names.
                body = out.toString("UTF-8");
            } finally {
                // Runs even when reading throws, so the connection is released on every path.
                connection.disconnect();
            }
        } catch (Exception e) {
            LogUtil.d(e);
            // Any failure, even after a status arrived, reports 0; body then stays null because it
            // is only set after the full read.
            code = 0;
        }
        final int errorCode = code;
        final String result = body;
        // get returns before the callback runs; the callback always runs later on the main thread,
        // where it may touch views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(errorCode, result);
            }
        });
    }
}
