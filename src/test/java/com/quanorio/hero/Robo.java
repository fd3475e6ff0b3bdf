package com.quanorio.hero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.quanorio.hero.util.WebServiceUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/** Helpers for tests that run the app under Robolectric against the server replacement. */
public final class Robo {
    private Robo() {
    }

    /** Lets the main looper run until {@code done} holds (AsyncTasks work on real threads). */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(done.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Lets the main looper run until no AsyncTask is left working or waiting to post its result. A task just handed
     * to a new worker thread counts as active only once that thread runs it, so the pool must be idle at two checks
     * in a row.
     */
    public static void settle() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final int[] idleChecks = {0};
        await(() -> {
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            idleChecks[0] = idle ? idleChecks[0] + 1 : 0;
            return idleChecks[0] >= 2;
        });
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MatDespatch.Hero.Details", Context.MODE_PRIVATE);
    }

    /** Logs the driver in on the server and stores what the login screen stores; returns the driver. */
    public static JSONObject signIn(String phone, String password) throws Exception {
        TestServer.start();
        Map<String, String> form = new LinkedHashMap<>();
        form.put("despContactNo", phone);
        form.put("despPassword", password);
        JSONObject reply = new JSONObject(WebServiceUtil.requestUrl(TestServer.URL + "/api/dispatchers/login",
                WebServiceUtil.createQueryStringForParameters(form), "POST", null, null));
        JSONObject driver = reply.getJSONObject("data");
        SharedPreferences.Editor editor = prefs().edit();
        for (Iterator<String> keys = driver.keys(); keys.hasNext(); ) {
            String key = keys.next();
            editor.putString(key, driver.getString(key));
        }
        editor.putString("despSessionID", reply.getString("session")).commit();
        return driver;
    }

    /** Signs the driver in, starts MainActivity and lets the requests of its first screen finish. */
    public static MainActivity startMain(String phone, String password) throws Exception {
        signIn(phone, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Hosts in {@code main}, through commitFragment, the screen that MainActivity maps to the drawer tag. */
    public static Fragment hostByTag(MainActivity main, int tag) throws Exception {
        Method byTag = MainActivity.class.getDeclaredMethod("getFragmentByDrawerTag", int.class);
        byTag.setAccessible(true);
        Fragment fragment = (Fragment) byTag.invoke(main, tag);
        main.commitFragment(fragment);
        return fragment;
    }

    /**
     * The addresses of the http connections the app has opened, oldest first, recorded from the first call on.
     * One recorder serves the whole run, whichever sandbox asks first, so it is kept in the system properties.
     */
    @SuppressWarnings("unchecked")
    public static Queue<String> requests() throws Exception {
        synchronized (System.getProperties()) {
            Object sent = System.getProperties().get("hero.requests");
            if (sent == null) {
                final Queue<String> queue = new ConcurrentLinkedQueue<>();
                final URL base = new URL("http://localhost/");
                URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        queue.add(url.toString());
                        return new URL(base, url.toString()).openConnection();
                    }
                });
                System.getProperties().put("hero.requests", sent = queue);
            }
            return (Queue<String>) sent;
        }
    }

    /** How many of the recorded connections went to an address that contains {@code part}. */
    public static long requestsTo(String part) throws Exception {
        return requests().stream().filter(url -> url.contains(part)).count();
    }

    /**
     * Starts the screen while AsyncTask's serial queue is held, so its load waits, closes the screen and then frees
     * the queue and settles; returns whether the spinner the screen opened was still showing once it was closed.
     */
    public static boolean closeBeforeItsLoad(ActivityController<? extends Activity> screen) throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            screen.setup();
            Dialog spinner = ShadowDialog.getLatestDialog();
            screen.pause().stop().destroy();
            return spinner.isShowing();
        } finally {
            hold.countDown();
            settle();
        }
    }
}
