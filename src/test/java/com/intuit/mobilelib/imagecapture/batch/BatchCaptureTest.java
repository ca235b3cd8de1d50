/*
 * Drives the batch capture flow end to end under Robolectric. A Host activity shows the capture
 * fragment, swaps in the preview fragment when the first picture is ready, and records the ids the
 * preview submits. The helpers fake the gallery: they answer the started chooser intent with a
 * file Uri of a JPEG written to the cache directory, then pump the main looper so background work
 * and posted callbacks finish. The first test picks three pictures and then deletes, reorders,
 * crops and rotates them through the preview's buttons, checking the stored images' order and
 * sizes. The second test calls the picture store's delete and clean-up queries directly.
 */
package com.intuit.mobilelib.imagecapture.batch;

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
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.mlkit.common.internal.MlKitInitProvider;
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.ImageCaptureListener;
import com.intuit.mobilelib.imagecapture.ImageData;
import com.intuit.mobilelib.imagecapture.R;
import com.intuit.mobilelib.imagecapture.batch.database.DatabaseHandler;
import com.intuit.mobilelib.imagecapture.common.ImageCaptureFileManager;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.crop.ICImageView;
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF;
import com.intuit.mobilelib.imagecapture.fragment.ImageCaptureFragment;
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.ImagePreviewFragment;
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.BatchReorderRecyclerViewAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.AndroidKeyStore;

/** Batch capture: pictures picked on the capture screen and the preview are reordered, cropped, turned, one deleted, and submitted. */
@RunWith(RobolectricTestRunner.class)
public class BatchCaptureTest {

    /** A host app's screen: the capture screen, then the batch preview, which hands back the submitted images' ids. */
    public static class Host extends AppCompatActivity implements ImageCaptureListener, ImageListBatchCaptureListener {
        /**
         * Id of the FrameLayout that both fragment transactions replace into, so the capture
         * screen and the preview take turns in the same container.
         */
        static final int CONTAINER = 0x7f0b7777;
        /**
         * Stays null until the preview hands back its ids; the submit wait in the test polls it.
         */
        List<String> submitted;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be set before super.onCreate and setContentView, because views
            // inflated earlier keep whatever theme was in force then.
            setTheme(com.intuit.qbes.mobilescanner.R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
            ImageCaptureFragment capture = new ImageCaptureFragment();
            // Makes the host the capture listener, so onImageCaptureDone below receives the first
            // picked picture.
            capture.setImageCaptureListener(this, false);
            // commitNow attaches the fragment synchronously, so its views exist as soon as setup()
            // returns, including the library button that the test taps first.
            getSupportFragmentManager().beginTransaction().replace(CONTAINER, capture).commitNow();
        }

        @Override
        public void onImageCaptureDone(ImageData imageData) {
            // Replaces the capture screen with the batch preview for the first picture. commit()
            // is asynchronous, which is one reason pick() settles the looper afterwards.
            ImagePreviewFragment preview = ImagePreviewFragment.Companion.newInstance(imageData, false);
            // The host is also the preview's listener, so the batch submit reaches
            // onImageListForBatchCapturedImages.
            preview.setImagePreviewListener(this);
            getSupportFragmentManager().beginTransaction().replace(CONTAINER, preview).commit();
        }

        @Override
        public void onImageListForBatchCapturedImages(List<String> imageIds) {
            submitted = imageIds;
        }

        /**
         * This flow does not use the single-image, cancel, retake and failure callbacks, so they
         * are left empty.
         */
        @Override
        public void onImagePreviewDone(ImageData imageData) {
        }

        @Override
        public void onImageCaptureCancel() {
        }

        @Override
        public void onImagePicRetake() {
        }

        @Override
        public void onImageCaptureInitializationFailure(Exception e) {
        }
    }

    /** The settings of the process's other callers, given back after the test. */
    private final ImageCaptureConfig othersConfig = ImageCaptureInitializer.getImageCaptureConfig();

    /**
     * Both tests install their own configuration through the static setConfig, so the one read
     * when this instance was created is put back afterwards.
     */
    @After
    public void restoreConfig() {
        ImageCaptureInitializer.setConfig(RuntimeEnvironment.getApplication(), othersConfig);
    }

    /** Lets the library's background work finish and its posts to the main thread run. */
    private static void settle() throws InterruptedException {
        // Ten rounds of a 100 ms real sleep followed by idling the paused main looper, about one
        // second in all. The sleep lets worker threads finish and post, and idle() runs what they
        // posted. Longer work needs more settle() calls, as in the submit wait.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void tap(Activity activity, int id) throws InterruptedException {
        // The library's buttons drop taps that come within 600 ms of the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick runs the click listener at once; settle() then lets any background work it
        // started finish.
        activity.findViewById(id).performClick();
        settle();
    }

    private static void pick(Activity activity, int button, File picture) throws InterruptedException {
        tap(activity, button);
        // The tap starts a chooser for a result. Its recorded intent is taken here so that
        // receiveResult can match the answer to the fragment's pending request.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers as if the user had chosen the file: RESULT_OK, with the picture's file Uri as
        // the data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
    }

    /**
     * Writes a solid-colour JPEG of the given size to the cache directory. Only the dimensions
     * matter to the assertions: for example, a.jpg is 40 × 30 and is still 40 × 30 when submitted.
     */
    private static File picture(String name, int width, int height, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Reads a submitted image's stored bytes back by id and decodes them, and fails the test if
     * the store holds nothing for that id.
     */
    private static Bitmap submittedImage(ImageCaptureFileManager files, String id) {
        byte[] bytes = files.getImageByteWithID(id);
        assertNotNull(bytes);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Every step goes through a real button tap, and the counts asserted along the way check each
     * step before the next step relies on it.
     */
    @Test
    public void pickedPicturesAreEditedAndSubmittedInTheirNewOrder() throws Exception {
        // Android starts the key store and the libraries' init providers with the app; here the host does.
        AndroidKeyStore.install();
        Robolectric.setupContentProvider(MlKitInitProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        // Camera and storage permissions are granted up front, so neither the capture screen nor
        // the gallery pick stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Gives the data directory a StatFs reading of 100,000 blocks, all free and available, so
        // code that measures free space there sees room to write.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        ImageCaptureConfig config = new ImageCaptureConfig();
        // Batch mode is what the preview's gallery button, thumbnail strip and reorder grid used
        // below belong to.
        config.setBatchCaptureEnabled(true);
        ImageCaptureInitializer.setConfig(app, config);

        // setup() takes the activity through create, start and resume, so the capture fragment is
        // on screen before the first pick.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The first pick goes through the capture screen's library button and reaches the preview
        // via onImageCaptureDone. The next two picks use the preview's own gallery button and add
        // to the same batch.
        pick(host, R.id.photoLibBtn, picture("a.jpg", 40, 30, Color.RED));
        pick(host, R.id.imagePreviewGallery_Button, picture("b.jpg", 60, 20, Color.GREEN));
        pick(host, R.id.imagePreviewGallery_Button, picture("c.jpg", 30, 30, Color.BLUE));
        RecyclerView thumbnails = host.findViewById(R.id.batchRecyclerView);
        // The strip holds one thumbnail per pick.
        assertEquals(3, thumbnails.getAdapter().getItemCount());

        // The last one picked (c) is shown; delete it, and b is shown.
        tap(host, R.id.imagePreviewDelete_Button);
        assertEquals(2, thumbnails.getAdapter().getItemCount());

        // Reorder: b dragged in front of a (the grid's first cell is its header).
        tap(host, R.id.imagePreviewReorder_Button);
        // onItemMove(2, 1) moves the item at adapter position 2 (b, since the header is 0 and a is
        // 1) to position 1, which puts b first. Calling it directly takes the place of a touch
        // drag.
        RecyclerView grid = host.findViewById(R.id.batchReorderRecyclerView);
        ((BatchReorderRecyclerViewAdapter) grid.getAdapter()).onItemMove(2, 1);
        // The submit order asserted at the end shows that the move survived leaving reorder mode.
        tap(host, R.id.imagePreviewReorderingModeDoneButton);

        // Crop b to its left half (the corners dragged in), then turn it a quarter.
        tap(host, R.id.imagePreviewCrop_Button);
        ICImageView stage = host.findViewById(R.id.imagePreview_IV);
        // The quad's coordinates are image pixels here, so moving both right-hand corners to x =
        // 30 keeps the left 30 of b's 60 pixels.
        QuadrilateralF corners = stage.getHighlightViews().get(0).getCropQuad();
        corners.topRight.x = 30;
        corners.bottomRight.x = 30;
        tap(host, R.id.imagePreviewCropModeCropButton);
        tap(host, R.id.imagePreviewRotate_Button);

        // Tapping the send layout submits the batch; the ids arrive later through a main-thread
        // callback.
        tap(host, R.id.batchSendLayout);
        // Up to 30 more settle() rounds, about 30 seconds at most, stopping as soon as the preview
        // has handed back the ids.
        for (int i = 0; i < 30 && host.submitted == null; i++) settle();
        assertNotNull(host.submitted);
        assertEquals(2, host.submitted.size());
        ImageCaptureFileManager files = ImageCaptureInitializer.getImageCaptureFileManager();
        // The file manager's reviewed ids must match the submitted list in both content and order.
        assertEquals(host.submitted, files.getReviewedImageIDs());
        // Index 0 is b and index 1 is a, the reordered sequence; the deleted c has no entry.
        Bitmap first = submittedImage(files, host.submitted.get(0));
        Bitmap second = submittedImage(files, host.submitted.get(1));
        // b: 60 x 20, cropped to 30 x 20, turned to 20 x 30; a: as picked.
        assertEquals(20, first.getWidth());
        assertEquals(30, first.getHeight());
        assertEquals(40, second.getWidth());
        assertEquals(30, second.getHeight());
    }

    /** The store's queries: deleting two pictures flags both, and the clean-up drops their images and keeps the other's. */
    @Test
    public void cleanupDropsTheDeletedPicturesImagesOnly() {
        // Only the key store and a default configuration are set up. No screen is started, because
        // the test talks to the store directly.
        AndroidKeyStore.install();
        ImageCaptureInitializer.setConfig(RuntimeEnvironment.getApplication(), new ImageCaptureConfig());
        // The file manager comes from the configuration just set, and its database handler is the
        // store under test.
        DatabaseHandler store = ImageCaptureInitializer.getImageCaptureFileManager().getDatabaseHandler();
        List<PictureItem> pictures = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PictureItem picture = new PictureItem();
            // Each picture first gets a one-byte image blob (0, 1 or 2). Its meta row then records
            // the key that addImageData returned, which links the row to the blob.
            picture.setRawBytesKey(store.addImageData(new byte[] {(byte) i}));
            store.addOrUpdateImageMeta(picture);
            pictures.add(picture);
        }

        // Marks the first and third pictures deleted in one call; the clean-up that follows is
        // what the assertions check.
        store.batchDeleteImageMeta(Arrays.asList(pictures.get(0).getKey(), pictures.get(2).getKey()));
        store.cleanupDeletedItems();

        // Only picture 1's key is left among the meta rows.
        assertEquals(Collections.singletonList(pictures.get(1).getKey()),
                store.getAllImageMeta().stream().map(PictureItem::getKey).collect(Collectors.toList()));
        // The blobs are looked up by the raw-bytes keys still held on the in-memory objects. The
        // two flagged blobs are gone, and picture 1's blob stays.
        assertNull(store.getImageData(pictures.get(0).getRawBytesKey()));
        assertNull(store.getImageData(pictures.get(2).getRawBytesKey()));
        assertNotNull(store.getImageData(pictures.get(1).getRawBytesKey()));
    }
}
