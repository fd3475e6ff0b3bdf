package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
        shadowOf(Looper.getMainLooper()).idle();
        scanner = (SimpleScannerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The trip's scans as the trip details request shows them to the signed-in driver. */
    private JSONArray scans(String tripId) throws Exception {
        String url = activity.getString(R.string.url) + activity.getString(R.string.apiJobDetails)
                .replace(":dispatchers_id", "D001").replace(":trip_id", tripId);
        return WebServiceUtil.requestWebService(url, "D001", Robo.prefs().getString("despSessionID", null))
                .getJSONObject("data").getJSONArray("tripsScans");
    }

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
        Robo.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
    }

    @Test
    public void typedNumberShowsTheServerMessageAndIsRecordedOnTheTrip() throws Exception {
        int before = scans("T019").length();
        type(" MY2400019 ");
        awaitToast("Scanned MY2400019");
        JSONArray after = scans("T019");
        assertEquals(before + 1, after.length());
        assertEquals("D001", after.getJSONObject(after.length() - 1).getString("scanDespID"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(scan " + after.length() + ")"));
    }

    @Test
    public void unknownNumberShowsInvalidCode() throws Exception {
        type("NOSUCH0007");
        awaitToast("Invalid Code. Error: ");
    }

    @Test
    public void barcodeIsScannedAndThePreviewResumes() throws Exception {
        ZXingAutofocusScannerView view = (ZXingAutofocusScannerView) scanner.getView();
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        int before = scans("T020").length();
        // What the scanner view does with a decoded frame: drop its handler, stop the preview, hand the result over.
        view.setResultHandler(null);
        view.stopCameraPreview();
        scanner.handleResult(new Result("MY2400020", null, null, BarcodeFormat.CODE_128));
        awaitToast("Scanned MY2400020");
        assertEquals(before + 1, scans("T020").length());
        assertNull(handler.get(view));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertSame(scanner, handler.get(view));
    }
}
