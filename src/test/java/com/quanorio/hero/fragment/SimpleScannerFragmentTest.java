/*
 * Drives the scanner page that MainActivity shows for drawer position 2, using both the
 * typed-number popup and handleResult with a decoded barcode. Each scan is checked by the toast
 * the page shows and by reading the trip's scans back from the server with the signed-in session.
 * setUp signs in, opens the page and keeps the fragment for the tests. Cases cover a recorded
 * scan, an unknown code, an expired session, two codes queued together, leaving mid-scan and the
 * preview coming back after a barcode.
 */
package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.utils.ZXingAutofocusScannerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class SimpleScannerFragmentTest {
    private MainActivity activity;
    private SimpleScannerFragment scanner;

    @Before
    public void setUp() throws Exception {
        activity = Robo.startMain("0123456701", "aina1234");
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 2, 0);
        // Idling the main looper runs the fragment transaction posted by the drawer click, so the
        // scanner is in content_frame when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        scanner = (SimpleScannerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The trip's scans as the trip details request shows them to the signed-in driver. */
    private JSONArray scans(String tripId) throws Exception {
        // Builds the job-details URL by filling the path placeholders with driver D001 and the
        // trip id, then requests it with the stored session.
        String url = activity.getString(R.string.url) + activity.getString(R.string.apiJobDetails)
                .replace(":dispatchers_id", "D001").replace(":trip_id", tripId);
        return WebServiceUtil.requestWebService(url, "D001", Robo.prefs().getString("despSessionID", null))
                .getJSONObject("data").getJSONArray("tripsScans");
    }

    /**
     * Fills the consignment popup that is currently showing and presses its submit button. It
     * fails the test if no showing dialog holds the number field.
     */
    private void type(String number) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.edit_consignment_no) != null) {
                ((EditText) dialog.findViewById(R.id.edit_consignment_no)).setText(number);
                dialog.findViewById(R.id.submit).performClick();
                return;
            }
        }
        throw new AssertionError("no consignment popup");
    }

    private static void awaitToast(String start) throws Exception {
        // String.valueOf keeps the poll from throwing while no toast has been shown yet.
        Robo.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
    }

    @Test
    public void typedNumberShowsTheServerMessageAndIsRecordedOnTheTrip() throws Exception {
        // Counts are taken before and after each scan, so the checks do not depend on how many
        // scans the trip already had.
        int before = scans("T019").length();
        long sent = Robo.requestsTo("/scan");
        // The number is typed with spaces around it, but the toast names it without them. So the
        // value is trimmed before it is sent.
        type(" MY2400019 ");
        awaitToast("Scanned MY2400019");
        Robo.settle();
        // One submitted number must make exactly one request to /scan.
        assertEquals(sent + 1, Robo.requestsTo("/scan"));
        JSONArray after = scans("T019");
        assertEquals(before + 1, after.length());
        // The newest scan is the last entry and is credited to the signed-in driver D001.
        assertEquals("D001", after.getJSONObject(after.length() - 1).getString("scanDespID"));
        // The toast ends with the trip's new scan count. For example, a trip going from 2 to 3
        // scans shows "(scan 3)".
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(scan " + after.length() + ")"));
    }

    @Test
    public void unknownNumberShowsInvalidCode() throws Exception {
        type("NOSUCH0007");
        awaitToast("Invalid Code. Error: ");
    }

    @Test
    public void expiredSessionShowsAnError() throws Exception {
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        type("MY2400019");
        // An expired session gives the generic unknown-error toast, not the invalid-code one.
        awaitToast("Unknown error.Try again. Error: ");
    }

    @Test
    public void twoCodesInARowAreEachScannedOnce() throws Exception {
        int first = scans("T017").length();
        int second = scans("T018").length();
        // Holds the scan tasks in the queue until both codes have been given.
        CountDownLatch gate = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, so an interrupted wait still lets the task
                    // finish.
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        type("MY2400017");
        // The second code arrives as a decoded barcode while the typed one is still held back.
        scanner.handleResult(new Result("MY2400018", null, null, BarcodeFormat.CODE_128));
        // Opening the gate only after both codes were given makes the two scans run back to back.
        gate.countDown();
        // The wait ends once each trip has gained a scan. After settling, each must have gained
        // exactly one, so neither code was sent twice.
        Robo.await(() -> scans("T017").length() > first && scans("T018").length() > second);
        Robo.settle();
        assertEquals(first + 1, scans("T017").length());
        assertEquals(second + 1, scans("T018").length());
    }

    @Test
    public void leavingWhileAScanRunsShowsNothingAndClosesItsDialog() throws Exception {
        long sent = Robo.requestsTo("/scan");
        type("MY2400019");
        // Wait for the request without running the main looper, so its reply is handled after the screen went.
        long end = System.currentTimeMillis() + 20000;
        // Polls the request counter with short sleeps instead of running the main looper, and
        // gives up after 20 seconds.
        while (Robo.requestsTo("/scan") == sent && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The scanner is replaced by another page while its reply is still pending. The settle
        // below then delivers the reply to a screen that is gone.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, PackageCalculatorFragment.newInstance()).commitNow();
        Robo.settle();
        // No progress dialog may still be showing once the scanner page has left.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void barcodeIsScannedAndThePreviewResumes() throws Exception {
        ZXingAutofocusScannerView view = (ZXingAutofocusScannerView) scanner.getView();
        // mResultHandler is private in ZXingScannerView, so reflection reads which handler
        // currently receives decoded results.
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        int before = scans("T020").length();
        // What the scanner view does with a decoded frame: drop its handler, stop the preview, hand the result over.
        view.setResultHandler(null);
        view.stopCameraPreview();
        scanner.handleResult(new Result("MY2400020", null, null, BarcodeFormat.CODE_128));
        awaitToast("Scanned MY2400020");
        assertEquals(before + 1, scans("T020").length());
        // Straight after the scan the handler is still null, because the preview has not resumed
        // yet.
        assertNull(handler.get(view));
        // Advancing the main looper by 3 seconds lets the delayed resume run, after which the
        // fragment is the result handler again.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertSame(scanner, handler.get(view));
    }
}
