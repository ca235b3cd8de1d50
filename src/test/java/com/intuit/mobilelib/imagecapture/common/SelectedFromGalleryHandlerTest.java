/*
 * Checks how the gallery-pick handler turns a picked Uri into ImageData or refuses it. handler()
 * builds a new handler with real helpers and a listener that writes its outcome into this test's
 * fields, and each test passes a Uri in and reads those fields. A JPEG tagged with an EXIF
 * rotate-90 must come back with its own Uri and a rotation of -270. A PDF file and a remote https
 * Uri must both be reported as an unsupported format.
 */
package com.intuit.mobilelib.imagecapture.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.intuit.mobilelib.imagecapture.ImageData;
import com.intuit.mobilelib.imagecapture.util.RealPathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The capture screen's gallery pick: a picked picture becomes ImageData, other files are refused. */
@RunWith(RobolectricTestRunner.class)
public class SelectedFromGalleryHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The listener fills these. JUnit makes a new instance for each test, so each test starts with
     * null and false.
     */
    private ImageData ready;
    private boolean refused;

    private SelectedFromGalleryHandler handler() {
        // Every call makes a new handler, so the second test's two calls share only these fields,
        // not any handler state.
        SelectedFromGalleryHandler handler = new SelectedFromGalleryHandler(context, new Utils(), new RealPathUtil());
        handler.registerListener(new SelectedFromGalleryHandler.Listener() {
            @Override
            public void onImageDataReady(ImageData imageData) {
                ready = imageData;
            }

            @Override
            public void onFormatNotSupported() {
                refused = true;
            }
        });
        return handler;
    }

    @Test
    public void pickedJpegIsHandedOnWithItsExifRotation() throws Exception {
        // The upper-case .JPG extension means the test relies on the handler accepting the
        // extension whatever its case.
        File file = new File(context.getCacheDir(), "receipt.JPG");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // ORIENTATION_ROTATE_90 is saved into the file. The handler reports it as -270, which is
        // the same quarter turn counted the other way.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        handler().handleSelectedImage(Uri.fromFile(file));

        assertEquals(Uri.fromFile(file), ready.getImageURI());
        assertEquals(-270, ready.getImageRotation());
        assertEquals(false, refused);
    }

    @Test
    public void otherFileTypesAndUnknownSourcesAreRefused() throws Exception {
        File pdf = new File(context.getCacheDir(), "receipt.pdf");
        pdf.createNewFile();
        handler().handleSelectedImage(Uri.fromFile(pdf));
        assertTrue(refused);

        // Reset so that the second refusal is seen on its own; ready stays null because neither
        // input produced ImageData.
        refused = false;
        handler().handleSelectedImage(Uri.parse("https://images.example/receipt.jpg"));
        assertTrue(refused);
        assertNull(ready);
    }
}
