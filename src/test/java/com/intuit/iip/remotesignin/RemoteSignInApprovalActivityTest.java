/*
 * Drives a remote sign-in end to end: a user is signed in, the sign-in server starts a remote
 * sign-in for that user, the returned push map goes to the push handler, and the notification the
 * handler posts is opened into the approval screen. The first test checks that the screen shows
 * the account and that approving records APPROVED on the server. The second repeats the path with
 * a default time zone ahead of UTC and expects the request to stay open.
 */
package com.intuit.iip.remotesignin;

import static com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager;
import com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser;
import com.intuit.spc.authorization.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.TimeZone;

/** A sign-in on another device, pushed to the signed-in app and approved there. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSignInApprovalActivityTest {
    private static final String USERNAME = "remote@example.com";

    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail, so the state from SignedInUser.signIn does not
        // carry into the next test.
        SignedInUser.forget();
    }

    @Test
    public void pushedRequestIsShownAndApproved() throws Exception {
        SignedInUser.signIn(USERNAME);
        // The returned map is the push payload, and its "pollingReference" entry is used later to
        // ask the server for the request's status.
        Map<String, String> push = SignedInUser.signInServer().startRemoteSignIn(USERNAME, "Books");

        // The handler must accept the push before any notification is read from the shadow
        // NotificationManager below.
        assertTrue(ProcessNotificationKt.handleAuthRemoteMessageInternal(AuthManager.getInstance().getAuthorizationClient(), push));
        Context context = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The saved Intent of the notification's pending intent is what a tap would start, so the
        // activity is built the way a user would reach it.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        RemoteSignInApprovalActivity activity = Robolectric.buildActivity(RemoteSignInApprovalActivity.class, opened).setup().get();
        assertEquals(USERNAME, activity.<android.widget.TextView>findViewById(R.id.authclient_remote_sign_in_approval_account_textview).getText().toString());

        activity.findViewById(R.id.authclient_remote_sign_in_approval_approve_layout).performClick();
        // await polls until the activity is finishing, so the server status is checked only after
        // the approve click has closed the screen.
        await(activity::isFinishing);

        assertEquals("APPROVED", SignedInUser.signInServer().remoteSignInStatus(push.get("pollingReference")));
    }

    @Test
    public void requestIsNotExpiredOnADeviceAheadOfUtc() throws Exception {
        // Keeps the JVM-wide default zone so that finally can restore it for later tests.
        TimeZone zone = TimeZone.getDefault();
        // Tokyo is nine hours ahead of UTC, so a request time read as local rather than UTC would
        // fall nine hours in the past and look expired.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            SignedInUser.signIn(USERNAME);
            Map<String, String> push = SignedInUser.signInServer().startRemoteSignIn(USERNAME, "Books");

            assertTrue(ProcessNotificationKt.handleAuthRemoteMessageInternal(AuthManager.getInstance().getAuthorizationClient(), push));
            Context context = RuntimeEnvironment.getApplication();
            Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
            RemoteSignInApprovalActivity activity = Robolectric.buildActivity(RemoteSignInApprovalActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
            // Runs queued main-looper work so that any expiry check the activity posts has
            // finished before the asserts.
            shadowOf(Looper.getMainLooper()).idle();

            // The request is good for five minutes more: no expiry dialog, the screen stays.
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(activity.isFinishing());
        } finally {
            // Restored in finally so that a failed assertion does not leave the Tokyo zone in
            // place.
            TimeZone.setDefault(zone);
        }
    }
}
