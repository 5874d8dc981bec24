package com.daldato.library.network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;

/**
 * http post 请求
 */
class RequestPost extends RequestBase {

    String mPostBuffer;
    Map<String, String> mPostData;

    public RequestPost(NetworkManager manager, String url, Map<String, String>
            postData, INetworkCallback callback,
            long connectTimeout,
            long readTimeout, int retryMax, int retryInterval, int priority,
            INetworkPolicy policy) {
        super(manager, url, callback, connectTimeout, readTimeout, retryMax,
                retryInterval, priority, policy);
        requestMethod = "POST";
        mRequestMethod = "POST";
        mPostData = postData;
    }

    @Override
    public void beforeConnect(HttpURLConnection connection) {
        try {
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
        } catch (ProtocolException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void afterConnect(HttpURLConnection connection) {
        try {
            if (mPostData != null && mPostData.size() != 0) {
                generatePostBuffer();
                OutputStream out = connection.getOutputStream();
                out.write(mPostBuffer.getBytes());
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }

    }

    @Override
    protected void onUpdateHashKey(MessageDigest sha1Digest) {
        sha1Digest.update(generatePostBuffer().getBytes());
    }

    private String generatePostBuffer() {
        if (mPostBuffer == null) {
            StringBuilder postBufSb = new StringBuilder();
            Iterator iter = mPostData.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val = (String) entry.getValue();
                postBufSb.append(key);
                postBufSb.append("=");
                postBufSb.append(val);
                postBufSb.append("&");
            }
            if (postBufSb.length() > 0) {
                postBufSb.deleteCharAt(postBufSb.length() - 1);
            }
            mPostBuffer = postBufSb.toString();
        }
        return mPostBuffer;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
