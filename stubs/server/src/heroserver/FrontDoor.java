// Part of the stand-in replacement of the app's back end: repairs request lines before the JDK server reads them.
package heroserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app appends search words to URLs without encoding them ("?q=THIS WEEK"), and the JDK's
 * HTTP client sends them so. The JDK's HttpServer then cuts the target at the first space and the
 * rest of the words is lost. This front door listens on the public (loopback) port, percent-encodes
 * such characters in the request target, asks for one request per connection, and pipes the bytes
 * to the HttpServer on an internal loopback port.
 */
final class FrontDoor {
    private static final int MAX_HEAD = 64 * 1024;
    private final List<ServerSocket> listeners = new ArrayList<>();
    private final int innerPort;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "front-door");
        t.setDaemon(true);
        return t;
    });

    /** Listens on the port at every loopback address "localhost" names (IPv4 and, where there is one, IPv6). */
    FrontDoor(int publicPort, int innerPort) throws IOException {
        this.innerPort = innerPort;
        listeners.add(new ServerSocket(publicPort, 100, InetAddress.getLoopbackAddress()));
        int port = listeners.get(0).getLocalPort();
        for (InetAddress a : InetAddress.getAllByName("localhost")) {
            if (!a.isLoopbackAddress() || a.equals(InetAddress.getLoopbackAddress())) continue;
            try {
                listeners.add(new ServerSocket(port, 100, a));
            } catch (IOException e) {
                System.err.println("not listening on " + a + ": " + e.getMessage());
            }
        }
    }

    int port() {
        return listeners.get(0).getLocalPort();
    }

    void start() {
        for (ServerSocket listener : listeners) {
            new Thread(() -> {
                while (!listener.isClosed()) {
                    try {
                        Socket client = listener.accept();
                        pool.execute(() -> serve(client));
                    } catch (IOException e) {
                        if (!listener.isClosed()) System.err.println("accept failed: " + e);
                    }
                }
            }, "front-door-accept").start();
        }
    }

    private void serve(Socket client) {
        try (Socket c = client; Socket back = new Socket(InetAddress.getLoopbackAddress(), innerPort)) {
            c.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            byte[] head = readHead(in);
            if (head == null) return;
            OutputStream toBack = back.getOutputStream();
            toBack.write(fixHead(head));
            toBack.flush();
            pool.execute(() -> pipe(in, toBack));
            pipe(back.getInputStream(), c.getOutputStream());
        } catch (IOException e) {
            // the client went away; nothing to do
        }
    }

    private static void pipe(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    /** Reads up to and including the blank line that ends the request head. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int state = 0;
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            if (head.size() > MAX_HEAD) return null;
            if (b == '\n') {
                state++;
                if (state == 2) return head.toByteArray();
            } else if (b != '\r') {
                state = 0;
            }
        }
        return null;
    }

    /** Encodes the request target and replaces any Connection header with "Connection: close". */
    static byte[] fixHead(byte[] head) {
        String text = new String(head, StandardCharsets.ISO_8859_1);
        String[] lines = text.split("\r?\n", -1);
        StringBuilder out = new StringBuilder();
        out.append(fixRequestLine(lines[0])).append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            if (line.isEmpty()) continue;
            String lower = line.toLowerCase();
            if (lower.startsWith("connection:") || lower.startsWith("keep-alive:") || lower.startsWith("proxy-connection:")) continue;
            out.append(line).append("\r\n");
        }
        out.append("Connection: close\r\n\r\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String fixRequestLine(String line) {
        int first = line.indexOf(' ');
        int last = line.lastIndexOf(' ');
        if (first < 0 || last <= first || !line.substring(last + 1).startsWith("HTTP/")) return line;
        String target = line.substring(first + 1, last);
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < target.length(); i++) {
            char ch = target.charAt(i);
            boolean strayPercent = ch == '%' && !target.substring(i + 1).matches("(?s)^[0-9A-Fa-f]{2}.*");
            if (ch <= ' ' || ch >= 0x7f || strayPercent || "\"<>\\^`{|}[]".indexOf(ch) >= 0) {
                t.append(String.format("%%%02X", (int) ch & 0xff));
            } else {
                t.append(ch);
            }
        }
        return line.substring(0, first) + " " + t + line.substring(last);
    }
}
