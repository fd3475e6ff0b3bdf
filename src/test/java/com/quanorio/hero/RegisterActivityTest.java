/*
 * Drives the driver registration screen under Robolectric against the server replacement and
 * checks what the server then holds. The nested Gallery provider, registered under the "media"
 * authority, answers any query with one DATA row holding Gallery.path, so a picked or captured
 * picture resolves to a temp file the test wrote. After registering, the test signs in and
 * downloads the stored picture to compare its bytes. Dialogs are answered through
 * ShadowAlertDialog, and awaitAlert waits for the alert that shows the server's reply. Phone
 * numbers are random so reruns against one server avoid numbers already registered.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private RegisterActivity activity;

    /** The gallery: each picture's file path under MediaStore's DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; each picture test sets it before
         * setupContentProvider, and a null makes query return a row whose DATA is null.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection, selection and order, so any URI under the authority,
         * including the one insert returns, yields the same single row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Gives every insert the same item URI; since query ignores its URI, looking this one
            // up still yields Gallery.path.
            return Uri.parse("content://media/external/images/media/8");
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Returns at once when the port already answers, so calling it before every test costs one
        // connection attempt after the first start.
        TestServer.start();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private void fill(String name, String phone, String email, String postcode) {
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.zipcode)).setText(postcode);
    }

    /**
     * Polls through Robo.await, which idles the main looper between checks and fails after about
     * 20 seconds, until the latest alert's message starts with prefix; String.valueOf keeps a
     * dialog without a message from throwing. The returned dialog is the one that matched, since
     * nothing runs the looper between the last check and the return.
     */
    private static AlertDialog awaitAlert(String prefix) throws Exception {
        Robo.await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && String.valueOf(shadowOf(d).getMessage()).startsWith(prefix);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void registersWithAPictureAndTheNewDriverLogsInNotYetActive() throws Exception {
        File picture = File.createTempFile("face", ".png");
        // Arbitrary bytes written to the picture file and later compared with what the server
        // serves back.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        Files.write(picture.toPath(), bytes);
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Random suffix from 100000 to 999999; e.g. nextInt giving 23456 yields 0129123456, used
        // as the phone and below as the sign-in password.
        String phone = "0129" + (100000 + new Random().nextInt(900000));
        fill("Ahmad Faiz", phone, "faiz" + phone + "@hero.example", "47300");
        ((EditText) activity.findViewById(R.id.plate)).setText("WXA1234");
        ((EditText) activity.findViewById(R.id.license_no)).setText("L9001234");

        // The upload button opens a chooser dialog; its negative button leads to the gallery pick,
        // the positive one to the camera in cameraPhotoIsUploaded.
        activity.findViewById(R.id.uploadImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back a URI under the "media" authority, which Gallery resolves to the temp file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        activity.findViewById(R.id.submit).performClick();
        AlertDialog done = awaitAlert("Registration successful");
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        // Other activities may have been started before the login page, so started intents are
        // drained until the LogInPageActivity one is found or none is left.
        while (login != null && !login.getComponent().getClassName().equals(LogInPageActivity.class.getName())) {
            login = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue(login != null);

        // Signs in with the phone number as the password too, which the server is expected to
        // accept for the new driver; the stored fields show the form reached it.
        JSONObject driver = Robo.signIn(phone, phone);
        assertEquals("New", driver.getString("despActiveStatus"));
        assertEquals("47300", driver.getString("despPreferredZipcode"));
        assertEquals("WXA1234", driver.getString("despVehiclePlateNo"));
        assertEquals("L9001234", driver.getString("despLicenseNo"));
        assertArrayEquals(bytes, picture(driver));
    }

    /** The profile picture the server keeps for the driver. */
    private static byte[] picture(JSONObject driver) throws Exception {
        // Fetches /images/ followed by the driver's despProfilePic name and reads the body one
        // byte at a time until read returns -1; the try block closes the stream whether the read
        // ends or throws.
        try (InputStream in = new URL(TestServer.URL + "/images/" + driver.getString("despProfilePic")).openStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                got.write(b);
            }
            return got.toByteArray();
        }
    }

    @Test
    public void cameraPhotoIsUploaded() throws Exception {
        File picture = File.createTempFile("shot", ".png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 5, 6, 7};
        Files.write(picture.toPath(), bytes);
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        String phone = "0129" + (100000 + new Random().nextInt(900000));
        fill("Camera Shot", phone, "shot" + phone + "@hero.example", "47300");

        activity.findViewById(R.id.uploadImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null); // the photo went to the output location

        activity.findViewById(R.id.submit).performClick();
        awaitAlert("Registration successful");
        // The bytes the server keeps must be those of the file Gallery points at, so the capture's
        // output location is expected to resolve through the media provider.
        assertArrayEquals(bytes, picture(Robo.signIn(phone, phone)));
    }

    @Test
    public void pictureWithoutAFilePathIsLeftOutAndTheRegistrationGoesThrough() throws Exception {
        // A null path makes the provider's row carry no file path, and the form must still
        // register without a picture.
        Gallery.path = null;
        Robolectric.setupContentProvider(Gallery.class, "media");
        String phone = "0129" + (100000 + new Random().nextInt(900000));
        fill("No Path", phone, "nopath" + phone + "@hero.example", "47300");
        activity.findViewById(R.id.uploadImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));

        activity.findViewById(R.id.submit).performClick();
        awaitAlert("Registration successful");
    }

    @Test
    public void pictureNoProviderKnowsIsLeftOutAndTheRegistrationGoesThrough() throws Exception {
        // No provider is set up in this test, so the "elsewhere" authority below resolves to
        // nothing.
        String phone = "0129" + (100000 + new Random().nextInt(900000));
        fill("No Provider", phone, "noprov" + phone + "@hero.example", "47300");
        activity.findViewById(R.id.uploadImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://elsewhere/images/3")));
        activity.findViewById(R.id.submit).performClick();
        awaitAlert("Registration successful");
        assertEquals("Image is not supported, please choose other image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void darkThemeExtraStillShowsTheForm() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra(RegisterActivity.LOGIN_PAGE_AND_LOADERS_CATEGORY, RegisterActivity.DARK);
        RegisterActivity dark = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        assertTrue(dark.findViewById(R.id.name) != null && dark.findViewById(R.id.submit) != null);
    }

    @Test
    public void missingFieldsAndShortPostcodeShowTheirToastsAndSendNothing() {
        // Three empty fields and a three-digit postcode; each of the four checks is expected to
        // toast, not only the first.
        fill("", "", "", "473");
        activity.findViewById(R.id.submit).performClick();
        for (String toast : new String[]{"Please fill Name", "Please fill Phone.", "Please fill Email.", "Please fill Postcode."}) {
            assertTrue(toast, ShadowToast.showedToast(toast));
        }
        // No alert at all means no server reply was shown; checked right after the click without
        // waiting.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void phoneInUseIsRefused() throws Exception {
        // Expects the server's seed data to hold this phone number already, so registration is
        // refused.
        fill("Aina Again", "0123456701", "aina.again@hero.example", "47300");
        activity.findViewById(R.id.submit).performClick();
        awaitAlert("You have register using this phone number or this email");
    }
}
