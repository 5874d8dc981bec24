package com.duapps.ad.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the SDK's ad server (an ad service, not rebuilt): a small HTTP server on 127.0.0.1.
 * It answers the ad requests from the data file ads.json in its data folder, serves the files of
 * files/ (icons, images, video), accepts the ads' click URLs and answers the video config fetch
 * from config.json. "{server}" in ads.json becomes this
 * server's address. Point the SDK at it with the system property DuAdNetwork.SERVER_PROPERTY set to
 * getUrl(). Another route is one more createContext line in the constructor.
 * Run alone (org.json on the class path): java com.duapps.ad.adserver.StandInAdServer [port] [data folder]
 */
public class StandInAdServer {
    public static final String ADS_PATH = "/adunion/slot/getAds";
    public static final String FILES_PATH = "/files/";
    public static final String CLICK_PATH = "/click";
    public static final String CONFIG_PATH = "/adunion/slot/fetchConfig";

    private final HttpServer mServer;
    private final File mDataDir;
    private final AtomicInteger mLogIds = new AtomicInteger();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

    public StandInAdServer(int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(ADS_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerAds(exchange);
            }
        });
        mServer.createContext(FILES_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange);
            }
        });
        mServer.createContext(CLICK_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                query(exchange);
                send(exchange, 200, "text/plain", new byte[0]);
            }
        });
        mServer.createContext(CONFIG_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerConfig(exchange);
            }
        });
        mServer.start();
    }

    /** The data folder in this repository: stubs/adserver (tests run from the project's root). */
    public static File defaultDataDir() {
        return new File("stubs/adserver");
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Paths with queries of the requests received so far, oldest first. */
    public List<String> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<String>(mRequests);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    /** {"logId": ..., "ads": [the first count ads of ads.json under the pid]}; an unknown pid has none. */
    private void answerAds(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        try {
            JSONObject data = new JSONObject(readData("ads.json"));
            JSONArray all = data.optJSONArray(String.valueOf(query.get("pid")));
            int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : Integer.MAX_VALUE;
            JSONArray ads = new JSONArray();
            for (int i = 0; all != null && i < all.length() && i < count; i++) {
                ads.put(all.getJSONObject(i));
            }
            JSONObject answer = new JSONObject().put("logId", "stand-in-" + mLogIds.incrementAndGet())
                    .put("ads", ads);
            send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
        } catch (JSONException | NumberFormatException e) {
            send(exchange, 400, "text/plain", e.toString().getBytes("UTF-8"));
        }
    }

    /**
     * {"datas": {"list": [the entries of config.json whose sid is in the request's sid list]}}, with
     * the file's time as Last-Modified; 304 when the request's If-Modified-Since is not older.
     */
    private void answerConfig(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        long modified = new File(mDataDir, "config.json").lastModified() / 1000 * 1000;
        DateTimeFormatter http = DateTimeFormatter.RFC_1123_DATE_TIME;
        exchange.getResponseHeaders().set("Last-Modified",
                http.format(Instant.ofEpochMilli(modified).atZone(ZoneOffset.UTC)));
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null && ZonedDateTime.parse(since, http).toInstant().toEpochMilli() >= modified) {
            send(exchange, 304, "application/json", new byte[0]);
            return;
        }
        try {
            JSONArray all = new JSONArray(readData("config.json"));
            List<String> sids = Arrays.asList(String.valueOf(query.get("sid")).split(","));
            JSONArray list = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (sids.contains(String.valueOf(all.getJSONObject(i).optInt("sid")))) {
                    list.put(all.getJSONObject(i));
                }
            }
            JSONObject answer = new JSONObject().put("datas", new JSONObject().put("list", list));
            send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.toString().getBytes("UTF-8"));
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        query(exchange);
        String name = exchange.getRequestURI().getPath().substring(FILES_PATH.length());
        File file = new File(new File(mDataDir, "files"), name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : "text/html";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** A data file's text with "{server}" replaced by this server's address. */
    String readData(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(mDataDir, name).toPath()), "UTF-8");
        return text.replace("{server}", getUrl());
    }

    /** Logs the request and returns its query parameters. */
    Map<String, String> query(HttpExchange exchange) throws IOException {
        mRequests.add(exchange.getRequestURI().toString());
        Map<String, String> params = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = args.length > 1 ? new File(args[1]) : defaultDataDir();
        System.out.println("stand-in ad server at " + new StandInAdServer(port, dir).getUrl());
    }
}
