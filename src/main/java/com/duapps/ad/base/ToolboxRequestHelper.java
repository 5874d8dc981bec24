package com.duapps.ad.base;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求。请求走 HttpURLConnection：httpclient 的 SSL 工厂与 Android 自带的 org.apache.http 类冲突，
 * 结果以 httpcore 的 HttpResponse 交回
 */
public class ToolboxRequestHelper {
    private static final int TIMEOUT_MS = 10000;

    /**
     * GET 请求；disConnect 为 true 时只留下状态并断开连接，否则响应体作为 entity 交给调用者读取
     */
    public static HttpResponse executeGetRequest(URL url, Header[] headers, boolean disConnect)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (headers != null) {
            for (Header header : headers) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
        }
        int status = connection.getResponseCode();
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status,
                connection.getResponseMessage());
        if (disConnect) {
            connection.disconnect();
        } else {
            InputStream body = status < HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getInputStream() : connection.getErrorStream();
            if (body != null) {
                response.setEntity(new InputStreamEntity(body));
            }
        }
        return response;
    }
}
