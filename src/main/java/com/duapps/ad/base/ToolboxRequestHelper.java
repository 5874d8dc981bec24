package com.duapps.ad.base;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * HTTP 请求
 */
public class ToolboxRequestHelper {
    private static final HttpClient sClient = HttpClients.createDefault();

    /**
     * GET 请求；disConnect 为 true 时读完响应体并释放连接，只留下状态和头
     */
    public static HttpResponse executeGetRequest(URL url, Header[] headers, boolean disConnect)
            throws IOException, URISyntaxException {
        HttpGet get = new HttpGet(url.toURI());
        if (headers != null) {
            get.setHeaders(headers);
        }
        HttpResponse response = sClient.execute(get);
        if (disConnect) {
            EntityUtils.consume(response.getEntity());
        }
        return response;
    }
}
