package com.duapps.ad.video.net;

import com.duapps.ad.video.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GET on the calling thread: 200 and 304 reach {@link Callback#onSuccess} with the server's
 * Last-Modified, anything else {@link Callback#onFail}.
 */
public class HttpRequester {
    private static final String TAG = HttpRequester.class.getSimpleName();

    public interface Callback {
        void onSuccess(int httpCode, Response response);

        void onFail(int code, String err);
    }

    public static class Response {
        public JSONObject json;
        public long lastModified;
    }

    public static void request(URL url, Callback callback, long ifModifiedSince) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (ifModifiedSince > 0) {
                conn.setIfModifiedSince(ifModifiedSince);
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Response response = new Response();
                response.lastModified = conn.getLastModified();
                if (code == HttpURLConnection.HTTP_OK) {
                    response.json = new JSONObject(read(conn.getInputStream()));
                }
                callback.onSuccess(code, response);
            } else {
                callback.onFail(code, conn.getResponseMessage());
            }
        } catch (IOException e) {
            Logger.error(TAG, "request failed: " + url, e);
            callback.onFail(-1, e.toString());
        } catch (JSONException e) {
            callback.onFail(-2, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
