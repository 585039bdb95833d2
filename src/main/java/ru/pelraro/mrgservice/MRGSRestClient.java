/*
 * Wraps one HttpURLConnection call. The constructor fixes the URL, the setters collect timeouts,
 * headers and an optional body, and Execute sends the request and stores the status code and
 * answer text, which the getters then return. Execute must run before the getters; until then the
 * code is 0 and the response is null. Each Execute opens and disconnects its own connection, so
 * one client can be run again with the same settings.
 */
package ru.pelraro.mrgservice;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.mrgservice.utils.MRGSStreamUtils;

/**
 * One HTTP request: GET, or POST with a body.
 */
public class MRGSRestClient {
    public enum RequestMethod {
        GET,
        POST
    }

    private final String url;
    /**
     * Keeps insertion order, so headers are set in the order they were added; adding a name again
     * replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Both timeouts are in milliseconds (30 s by default), and for HttpURLConnection 0 means no
     * limit.
     */
    private int connectionTimeout = 30000;
    private int socketTimeout = 30000;
    private String body;
    private String contentType;
    private int responseCode;
    private String response;

    public MRGSRestClient(String url) {
        this.url = url;
    }

    public void setConnectionTimeout(int timeout) {
        connectionTimeout = timeout;
    }

    public void setSocketTimeout(int timeout) {
        socketTimeout = timeout;
    }

    public void AddHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBody(String contentType, String body) {
        this.contentType = contentType;
        this.body = body;
    }

    /**
     * Sends the request and keeps the status and body of the answer, the error body when the
     * status is not 2xx.
     */
    public void Execute(RequestMethod method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(socketTimeout);
            connection.setRequestMethod(method.name());
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == RequestMethod.POST) {
                // A null body is sent as zero bytes. The length comes from the UTF-8 bytes, not
                // the characters: "é" is one char but two bytes.
                byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType == null ? "application/json; charset=utf-8" : contentType);
                // Fixed-length streaming sends Content-Length up front, so the connection does not
                // buffer the whole body first.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            responseCode = connection.getResponseCode();
            // Non-2xx statuses read the error stream, which can be null when there is no body;
            // hence the empty-string fallback below.
            InputStream in = responseCode >= 200 && responseCode < 300 ? connection.getInputStream() : connection.getErrorStream();
            response = in == null ? "" : MRGSStreamUtils.streamToString(in);
        } finally {
            // Runs even when the write or read throws, so the exception still reaches the caller
            // after the connection is released.
            connection.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }
}
