// Part of the stand-in replacement of the app's back end: one incoming request, decoded leniently.
package heroserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Method, path segments, query, form fields and uploaded files of one request. */
final class Request {
    final String method;
    final List<String> segments = new ArrayList<>();
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> form = new LinkedHashMap<>();
    final Map<String, Multipart.Part> files = new LinkedHashMap<>();
    final Map<String, String> params = new LinkedHashMap<>();
    private final HttpExchange exchange;

    Request(HttpExchange ex) throws IOException {
        this.exchange = ex;
        this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String rawPath = ex.getRequestURI().getRawPath();
        for (String s : (rawPath == null ? "" : rawPath).split("/")) if (!s.isEmpty()) segments.add(decode(s, false));
        parsePairs(ex.getRequestURI().getRawQuery(), query);
        byte[] body = readAll(ex.getRequestBody());
        String type = header("Content-Type");
        String lowerType = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (lowerType.startsWith("multipart/")) {
            for (Multipart.Part p : Multipart.parse(type, body)) {
                if (p.fileName != null) {
                    if (p.data.length > 0) files.put(p.name, p);
                } else {
                    form.put(p.name, p.text());
                }
            }
        } else if (body.length > 0) {
            parsePairs(new String(body, StandardCharsets.UTF_8), form);
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A form field, trimmed; "null" (what the app sends for a missing value) counts as empty. */
    String field(String name) {
        String v = form.get(name);
        if (v == null) return "";
        v = v.trim();
        return v.equalsIgnoreCase("null") ? "" : v;
    }

    String q(String name) {
        String v = query.get(name);
        return v == null ? "" : v.trim();
    }

    /**
     * Splits a=b&c=d pairs. Values are decoded leniently: '+' and %20 become spaces, a broken %
     * escape is kept as it is, and a piece without '=' is taken as a key with an empty value.
     */
    static void parsePairs(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq), true);
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1), true);
            if (!into.containsKey(k)) into.put(k, v);
        }
    }

    /** Percent-decodes as UTF-8 without ever failing: a % that starts no valid escape is kept as it is. */
    static String decode(String s, boolean plusIsSpace) {
        String safe = s.replaceAll("%(?![0-9A-Fa-f]{2})", "%25");
        try {
            return URLDecoder.decode(plusIsSpace ? safe : safe.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
