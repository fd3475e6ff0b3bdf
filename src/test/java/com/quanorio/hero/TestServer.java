/*
 * Starts the server replacement in a child JVM on a fixed port and blocks until the port accepts
 * connections; URL and PORT have to name the same port.
 */
package com.quanorio.hero;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/** Starts the server replacement (stubs/server) once per test run, on the port that res/values `url` names. */
public final class TestServer {
    public static final String URL = "http://localhost:18080";
    private static final int PORT = 18080;

    private TestServer() {
    }

    public static synchronized void start() throws Exception {
        if (listening()) {
            return;
        }
        // Server classes and libraries are read from under build.dir, default target; the wildcard
        // entry loads every jar in server-lib.
        String target = System.getProperty("build.dir", "target");
        String classPath = target + "/server-classes" + File.pathSeparator + target + "/server-lib/*";
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process server = new ProcessBuilder(java, "-cp", classPath, "heroserver.HeroServer",
                String.valueOf(PORT), "stubs/server/seed.json").inheritIO().start();
        // Kills the child JVM when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Waits up to 100 checks 100 ms apart, about 10 seconds, for the port to open.
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
        if (!listening()) {
            throw new IllegalStateException("server replacement did not start");
        }
    }

    private static boolean listening() {
        try (Socket ignored = new Socket("localhost", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
