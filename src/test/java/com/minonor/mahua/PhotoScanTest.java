/*
 * Drives the page's selectPhoto and codeScan bridge calls in a WebFragmentActivity under
 * Robolectric and checks what reaches the page's callbacks. Each photo test calls choose, which
 * runs selectPhoto and taps one row of the popup it shows. The test then reads the intent the
 * activity started and feeds a result back through receiveResult. Finally it reads the answer with
 * Page.lastCallback under the callback name that was passed to Page.execute. The camera row needs
 * the CAMERA permission granted before choose; without it a dialog shows and nothing starts.
 */
package com.minonor.mahua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.PopupWindow;

import com.google.zxing.client.android.Intents;
import com.minonor.mahua.widget.MarketWebView;
import com.minonor.mahua.zxing.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhotoScanTest {
    /**
     * Bytes written as the picture; answers are only compared against their Base64 form with
     * NO_WRAP, so their content does not matter.
     */
    private static final byte[] PICTURE = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};

    private WebFragmentActivity activity;
    private MarketWebView webView;

    @Before
    public void setUp() {
        // Page.open(false) opens a screen that is not the root one; the view with id mwv is the
        // web view that every bridge call below goes through.
        activity = Page.open(false).get();
        webView = activity.findViewById(R.id.mwv);
    }

    /** selectPhoto, then a tap on the popup's row. */
    private void choose(String params, int row) {
        Page.execute(webView, "selectPhoto", params, "photo");
        // The latest popup shown by the application is taken, so each tap must follow its own
        // selectPhoto call.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // row is the id of a view inside the popup's content, here R.id.l_camera or
        // R.id.l_gallery.
        popup.getContentView().findViewById(row).performClick();
    }

    @Test
    public void cameraPictureGoesBackToThePage() throws IOException {
        // Granted before choose because the camera row checks the permission when tapped, as the
        // next test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        choose("{\"token\":\"t1\",\"filename\":\"a.jpg\"}", R.id.l_camera);

        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri puts the given filename under the file provider's upload_images path; the
        // test then writes the picture to uploadImages/a.jpg in the external cache dir, where the
        // activity reads it back.
        assertEquals("content://com.minonor.mahua.fileprovider/upload_images/a.jpg", output.toString());

        File picture = new File(activity.getExternalCacheDir(), "uploadImages/a.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(PICTURE);
        }
        // RESULT_OK with no data intent: a camera result carries nothing, so the answer's bytes
        // can only come from the file written above.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        Map<String, String> answer = Page.lastCallback(webView, "photo");
        assertEquals("success", answer.get("status"));
        assertEquals("t1", answer.get("token"));
        assertEquals("a.jpg", answer.get("filename"));
        // data is the file's bytes as Base64 with no line breaks, while token and filename echo
        // the params.
        assertEquals(Base64.encodeToString(PICTURE, Base64.NO_WRAP), answer.get("data"));
    }

    @Test
    public void cameraStartsNothingWithoutPermissionOrWithAPathOutsideTheFolder() {
        // Without the permission, tapping the camera row shows this alert and starts no capture.
        choose("{\"token\":\"t1\",\"filename\":\"a.jpg\"}", R.id.l_camera);
        assertEquals("读取相机错误，请在系统设置中授权app访问相机！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Even with the permission, a filename with ../ that would leave the upload folder starts
        // nothing.
        choose("{\"token\":\"t1\",\"filename\":\"../x.jpg\"}", R.id.l_camera);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void galleryPictureGoesBackAndCancelAnswersFail() {
        choose("{\"token\":\"t2\",\"filename\":\"b.jpg\"}", R.id.l_gallery);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content Uri is served by the shadow content resolver, so the bytes read back
        // are PICTURE.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PICTURE));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Map<String, String> answer = Page.lastCallback(webView, "photo");
        assertEquals("success", answer.get("status"));
        assertEquals(Base64.encodeToString(PICTURE, Base64.NO_WRAP), answer.get("data"));

        choose("{\"token\":\"t3\",\"filename\":\"c.jpg\"}", R.id.l_gallery);
        // A cancelled pick with no data answers status fail.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("fail", Page.lastCallback(webView, "photo").get("status"));
    }

    @Test
    public void scannedTextGoesBackToThePage() {
        Page.execute(webView, "codeScan", "{}", "scan");
        Intent scan = shadowOf(activity).getNextStartedActivity();
        // codeScan starts CaptureActivity for a result.
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // Building the scanner from the same intent checks that it starts up and stays open.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        assertTrue(!scanner.isFinishing());

        // The scanned text travels in the Intents.Scan.RESULT extra and comes back as result in
        // the answer.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "6901234567892"));
        Map<String, String> answer = Page.lastCallback(webView, "scan");
        assertEquals("success", answer.get("status"));
        assertEquals("6901234567892", answer.get("result"));
    }
}
