package com.intuit.qbes.mobilescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;

import com.intuit.qbes.mobilescanner.networking.AppController;
import com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import standin.ConfigServiceServer;
import standin.LocalHosts;

/**
 * The main screen's self-update check (performUpgradeActivities, DownloadApp, AppUpdate)
 * against the configuration service stand-in; the host has no Play services, so a newer version
 * is downloaded by the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    private static final String APK = "https://downloads.example/MobileScanner.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    private ConfigServiceServer config;

    @Before
    public void setUp() throws Exception {
        config = ConfigServiceServer.start();
        LocalHosts.point("config-service.example", config.baseUrl());
        // The user allowed storage earlier, so the check runs at the start; it asks with the user's token.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignedInUser.signIn("update@example.com");
    }

    @After
    public void tearDown() throws Exception {
        SignedInUser.forget();
        config.stop();
    }

    /** Starts the main screen and waits until the configuration service's answer is handled. */
    private PRCMainActivity start() throws Exception {
        boolean[] answered = new boolean[1];
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> answered[0] |= request.getUrl().contains("/v1/configuration"));
        PRCMainActivity main = Robolectric.buildActivity(PRCMainActivity.class).setup().get();
        SignedInUser.await(() -> answered[0]);
        return main;
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void aNewerVersionIsStoredAndItsDownloadQueued() throws Exception {
        int installed = Utilities.currentAppVersionCode(app);
        config.release(1, installed + 1, APK);
        start();
        assertEquals(installed + 1, Utilities.getStoredVersionCode(app));
        DownloadManager.Request download = downloads().getRequest(Utilities.getDownloadReference(app));
        assertEquals(APK, shadowOf(download).getUri().toString());
        assertFalse(Utilities.getIsDownloaded(app));
    }

    @Test
    public void theInstalledVersionShowsAndQueuesNothing() throws Exception {
        config.release(1, Utilities.currentAppVersionCode(app), APK);
        assertFalse(start().isFinishing());
        assertEquals(0, downloads().getRequestCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** With no release given, the answer has no autoUpdateInfo: AppUpdate logs it and stops. */
    @Test
    public void anAnswerWithoutTheUpdateEntryChangesNothing() throws Exception {
        start();
        assertEquals(Utilities.currentAppVersionCode(app), Utilities.getStoredVersionCode(app));
        assertEquals(0, downloads().getRequestCount());
    }
}
