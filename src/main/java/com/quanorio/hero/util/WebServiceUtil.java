/*
 * Sends HTTP requests over HttpURLConnection and returns the reply body as UTF-8 text. Each public
 * request method opens a connection through open, writes any body through write, then hands the
 * connection to read, which checks the status and disconnects in a finally block. Form bodies come
 * from createQueryStringForParameters.
 */
package com.quanorio.hero.util;

import com.quanorio.hero.exception.HttpStatusCodeException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The app's calls to its server. Each request carries the driver's id and session in the
 * headers {@code userId} and {@code sessionId} when they are given; a reply with a status other
 * than 2xx raises {@link HttpStatusCodeException} with that status.
 */
public class WebServiceUtil {
    /**
     * Applied separately to connecting and to each wait for data, so a slow call can take longer
     * than 15 seconds in all.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /** GET of {@code url}, parsed as a JSON object. */
    public static JSONObject requestWebService(String url, String userId, String sessionId)
            throws IOException, JSONException, HttpStatusCodeException {
        // A reply that is empty or not a JSON object makes the constructor throw JSONException.
        return new JSONObject(requestUrl(url, null, "GET", userId, sessionId));
    }

    /** Sends {@code body} (form-encoded, or null for none) with {@code method}; returns the reply. */
    public static String requestUrl(String url, String body, String method, String userId, String sessionId)
            throws IOException, HttpStatusCodeException {
        HttpURLConnection connection = open(url, method, userId, sessionId);
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Encoded as UTF-8 bytes so that the fixed length set in write counts bytes, not
            // characters.
            write(connection, body.getBytes("UTF-8"));
        }
        return read(connection);
    }

    /** Sends the multipart body of {@code builder}, whose boundary is {@code boundary}; returns the reply. */
    public static String requestUrlMultiPart(String url, MultipartEntityBuilder builder, String method, String boundary,
                                             String userId, String sessionId) throws IOException, HttpStatusCodeException {
        HttpURLConnection connection = open(url, method, userId, sessionId);
        HttpEntity entity = builder.build();
        // The content type comes from the built entity, which carries the multipart boundary the
        // server needs to split the parts.
        connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
        // The whole multipart body is buffered in memory first, because write needs its exact
        // length before streaming.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        entity.writeTo(bytes);
        write(connection, bytes.toByteArray());
        return read(connection);
    }

    /** The parameters as an application/x-www-form-urlencoded string; a null value is sent empty. */
    public static String createQueryStringForParameters(Map<String, ?> parameters) {
        StringBuilder query = new StringBuilder();
        try {
            // Pairs come in the map's own iteration order. Example: a LinkedHashMap {"q": "a & b",
            // "page": 2} gives "q=a+%26+b&page=2", since URLEncoder turns a space into '+' and '&'
            // into "%26".
            for (Map.Entry<String, ?> parameter : parameters.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                Object value = parameter.getValue();
                query.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private static HttpURLConnection open(String url, String method, String userId, String sessionId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestMethod(method);
        if (userId != null) {
            connection.setRequestProperty("userId", userId);
        }
        if (sessionId != null) {
            connection.setRequestProperty("sessionId", sessionId);
        }
        return connection;
    }

    private static void write(HttpURLConnection connection, byte[] body) throws IOException {
        // setDoOutput and the fixed length must both be set before getOutputStream. The fixed
        // length lets the body stream out without the connection buffering it again.
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    private static String read(HttpURLConnection connection) throws IOException, HttpStatusCodeException {
        try {
            int status = connection.getResponseCode();
            // Below 400 the body comes from the input stream. From 400 on, getInputStream would
            // throw, so the error stream is read instead, and it may be null when the reply has no
            // body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String reply = in == null ? "" : readAll(in);
            // Any status outside 200-299 is thrown together with the body text; for example, a 404
            // with body "x" gives the message "HTTP 404: x".
            if (status < 200 || status > 299) {
                throw new HttpStatusCodeException(status, reply);
            }
            return reply;
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
