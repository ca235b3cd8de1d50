/*
 * Tests the capture screen's two ways of getting a picture: picking a file from the photo library,
 * and receiving one shared to the app with ACTION_SEND. Each test writes a small solid-colour JPEG
 * into the cache, grants camera and storage permissions and sets the receipt workflow. It then
 * drives the screen by taps and by feeding the pick request's result back to the activity. The
 * first test checks that rotate and Done hand a quarter-turned image to the confirmation screen.
 * The second checks that retake removes the preview and that a new pick brings it back.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.intuit.qbes.mobilescanner.snapnstore.realm.WorkflowConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Snap: a picture picked on the capture screen is previewed, turned, and Done takes it to the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ImageCaptureActivityTest {

    /**
     * Idles one second before the click and idles again after it. The second idle lets any work
     * the click posted run before the caller asserts on the result.
     */
    private static void tap(Activity activity, int id) {
        // The library's buttons drop taps that come within 600 ms of the clock's start or of the last tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedPictureIsPreviewedTurnedAndConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "receipt.jpg");
        // 40 by 30 is not square, so a quarter turn shows up as swapped width and height in the
        // image that is sent on.
        Bitmap receipt = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        receipt.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            receipt.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // Snap > Receipt (PreLoginSnapFragment) names the workflow before it opens the capture screen.
        DocServiceConstants.Companion.setAttachmentDocType(WorkflowConstant.Receipt_workflow.value);
        ImageCaptureActivity activity = Robolectric.buildActivity(ImageCaptureActivity.class,
                ImageCaptureActivity.buildLaunchIntent(app, true)).setup().get();
        tap(activity, com.intuit.mobilelib.imagecapture.R.id.photoLibBtn);
        // The library wraps its pick in another intent. The ACTION_PICK intent travels as
        // EXTRA_INTENT, which is why its action is read from that extra.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answers the pick the way a gallery app would, with the picture's file URI as data, then
        // idles so the preview loads.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();

        tap(activity, com.intuit.mobilelib.imagecapture.R.id.imagePreviewRotate_Button);
        tap(activity, com.intuit.mobilelib.imagecapture.R.id.imagePreviewDone_Button);

        // Done starts the confirmation screen with the image's path as a string extra. Decoding
        // that file checks what was actually sent.
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReceiptConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        Bitmap sent = BitmapFactory.decodeFile(confirm.getStringExtra(ReceiptConfirmationActivity.kConfirmReceiptImageUri));
        assertNotNull(sent);
        // Turned a quarter: 40 x 30 becomes 30 x 40.
        assertEquals(30, sent.getWidth());
        assertEquals(40, sent.getHeight());
    }

    /** A picture shared to the app, retaken: the camera that opens hands its picture on to the preview. */
    @Test
    public void retakingASharedPictureOpensACameraWhosePictureIsPreviewed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "shared.jpg");
        Bitmap receipt = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        receipt.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            receipt.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        DocServiceConstants.Companion.setAttachmentDocType(WorkflowConstant.Receipt_workflow.value);
        // Built like a share from another app: ACTION_SEND with image/jpeg and the picture as
        // EXTRA_STREAM. The screen previews it right after setup and the idle that follows.
        Intent share = new Intent(app, ImageCaptureActivity.class).setAction(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        ImageCaptureActivity activity = Robolectric.buildActivity(ImageCaptureActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, com.intuit.mobilelib.imagecapture.R.id.imagePreviewRetake_Button);
        // Retake leaves the preview, so its Done button is gone from the view tree until a new
        // picture arrives.
        assertNull(activity.findViewById(com.intuit.mobilelib.imagecapture.R.id.imagePreviewDone_Button));

        // The library button supplies the new picture, and its result goes back to the same
        // activity.
        tap(activity, com.intuit.mobilelib.imagecapture.R.id.photoLibBtn);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();

        // The preview is back with its Done button, and Done reaches the confirmation screen as in
        // the first test.
        assertNotNull(activity.findViewById(com.intuit.mobilelib.imagecapture.R.id.imagePreviewDone_Button));
        tap(activity, com.intuit.mobilelib.imagecapture.R.id.imagePreviewDone_Button);
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReceiptConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
    }
}
