// Part of the stand-in replacement of the app's back end: a small multipart/form-data reader.
package heroserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Splits a multipart/form-data body into text fields and file parts. */
final class Multipart {

    /** One part of the body: a text field when fileName is null, else an uploaded file. */
    static final class Part {
        final String name;
        final String fileName;
        final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private Multipart() {
    }

    /**
     * Parses the body. The boundary named in the Content-Type header is used when the body holds it;
     * otherwise it is taken from the body's first line (one app caller declares a boundary in the header
     * that differs from the one its body was built with).
     */
    static List<Part> parse(String contentType, byte[] body) {
        // ISO-8859-1 maps every byte to one char, so offsets in the text are offsets in the bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null || !text.contains("--" + boundary)) {
            String first = text.trim().split("\r?\n", 2)[0];
            boundary = first.startsWith("--") && first.length() > 2 ? first.substring(2).trim() : null;
        }
        List<Part> parts = new ArrayList<>();
        if (boundary == null) return parts;
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        while (pos >= 0 && !text.startsWith("--", pos + delim.length())) {
            int start = text.indexOf('\n', pos) + 1;
            int next = text.indexOf(delim, start);
            if (start <= 0 || next < 0) break;
            int headEnd = text.indexOf("\n\r\n", start) >= 0 && text.indexOf("\n\r\n", start) < next
                ? text.indexOf("\n\r\n", start) + 3 : text.indexOf("\n\n", start) + 2;
            int end = text.startsWith("\r\n", next - 2) ? next - 2 : text.startsWith("\n", next - 1) ? next - 1 : next;
            if (headEnd > start && headEnd <= end) {
                String name = null;
                String fileName = null;
                for (String line : text.substring(start, headEnd).split("\r?\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                        String utf8 = new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                        name = headerParam(utf8, "name");
                        fileName = headerParam(utf8, "filename");
                    }
                }
                byte[] data = new byte[end - headEnd];
                System.arraycopy(body, headEnd, data, 0, data.length);
                if (name != null) parts.add(new Part(name, fileName, data));
            }
            pos = next;
        }
        return parts;
    }

    /** Reads a parameter such as name="x" or boundary=y from a header value. */
    static String headerParam(String header, String param) {
        if (header == null) return null;
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(param)) {
                String v = p.substring(eq + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }
}
