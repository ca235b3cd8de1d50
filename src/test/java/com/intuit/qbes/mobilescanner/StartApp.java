/*
 * Starts local servers and an event-bus collector, then seeds sign-in accounts, each set up to
 * reach one more sign-in step, and prints which one to use. It then launches the app's launcher
 * activity under Robolectric and builds each activity the current one starts, until none starts
 * another. After running the main looper for about two seconds, it prints the visible texts of the
 * last screen, draws it to a PNG, flushes Segment and prints each event the collector received.
 * All servers, host mappings and system properties are set up before the first activity is built.
 * With -Dstart.pair=true, a device pairing replaces the launch intent.
 */
package com.intuit.qbes.mobilescanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intuit.intuitappshelllib.eventBase.DefaultAnalyticsDelegate;
import com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.segment.analytics.Analytics;

import eventbus.EventBusCollector;
import standin.AccountsServer;
import standin.ConfigServiceServer;
import standin.DeviceRegistryServer;
import standin.LocalHosts;
import standin.WarehouseServer;
import standin.signin.SignInStandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README), not a test: runs the app, installed with the manifest's install-time
 * permissions (InstalledApp), under Robolectric from its manifest's launcher activity with the
 * stand-in servers and the event-bus collector up, follows the activities each screen starts, then
 * prints the visible texts of the screen it reaches, writes it to target/start-screen.png and
 * prints the analytics events the collector received.
 * <pre>mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = InstalledApp.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        EventBusCollector collector = new EventBusCollector(0, false);
        // The collector's host goes into the property named by the analytics delegate, so the
        // events printed at the end are the ones the app sent here.
        System.setProperty(DefaultAnalyticsDelegate.EVENT_BUS_HOST_PROPERTY, collector.host());
        // LocalHosts maps the config-service host name to the local server's base URL, so the app
        // reaches that host on this machine.
        LocalHosts.point("config-service.example", ConfigServiceServer.start().baseUrl());
        WarehouseServer warehouse = WarehouseServer.start();
        DeviceRegistryServer.start();
        SignInStandInServer signIn = SignInStandInServer.start();
        signIn.addAccount("user@example.com", "Correct-Horse-1", "user@example.com");
        // The sign-in server's base URL is given twice: once as the HTTP client's server URL, and
        // once for the accounts host with a single trailing slash removed ("x/" becomes "x").
        System.setProperty(HttpClient.SERVER_URL_PROPERTY, signIn.baseUrl());
        LocalHosts.point("accounts.platform.intuit.com", signIn.baseUrl().replaceAll("/$", ""));
        // The company is registered for the first account only; the accounts seeded below each
        // lead to a different sign-in step instead.
        AccountsServer.start(signIn.baseUrl()).company("user@example.com", "9130350000000001", "Sample Company", "Intuit.sbg.quickbooks-win-us");
        System.out.println("Sign in: user@example.com / Correct-Horse-1");
        // Each account below shares the same password, and its printed line names the step it
        // leads to, so a person running this can choose a path.
        signIn.addAccount("phone@example.com", "Correct-Horse-1", "phone@example.com");
        signIn.verifyPhone("phone@example.com", "+1 650 555 0123");
        System.out.println("Sign in with a phone to verify: phone@example.com / Correct-Horse-1 (the code is printed when sent)");
        signIn.addAccount("consent@example.com", "Correct-Horse-1", "consent@example.com");
        signIn.verifyPhone("consent@example.com", "+1 650 555 0123");
        signIn.needsConsent("consent@example.com");
        System.out.println("Sign in with a phone to verify, then a consent to accept: consent@example.com / Correct-Horse-1");
        signIn.addAccount("family-books", "Correct-Horse-1", "family@example.com");
        signIn.addAccount("family-shop", "Correct-Horse-1", "family@example.com");
        System.out.println("Sign in with an e-mail address two accounts share, then choose one: family@example.com / Correct-Horse-1");
        signIn.addAccount("password@example.com", "Correct-Horse-1", "password@example.com");
        signIn.verifyPassword("password@example.com");
        System.out.println("Sign in, then enter the password again: password@example.com / Correct-Horse-1");
        signIn.addAccount("identity@example.com", "Correct-Horse-1", "identity@example.com");
        signIn.addIdentityQuestion("identity@example.com", "Which street have you lived on?", "Elm Street", "Oak Avenue", "Pine Road");
        signIn.addIdentityQuestion("identity@example.com", "Which bank holds your car loan?", "First Harbor Bank", "Valley Credit", "None of these");
        System.out.println("Sign in, then answer identity questions: identity@example.com / Correct-Horse-1 (Elm Street, First Harbor Bank)");
        signIn.addAccount("newcomer", "Correct-Horse-1", null);
        signIn.collectContactInfo("newcomer");
        System.out.println("Sign in, then add an e-mail address or phone (with the password): newcomer / Correct-Horse-1");
        signIn.addAccount("welcome@example.com", "Correct-Horse-1", "welcome@example.com");
        signIn.verifyPhone("welcome@example.com", "+1 650 555 0123");
        signIn.addPhone("welcome@example.com", "+1 650 555 0177");
        signIn.contactInfoUnconfirmed("welcome@example.com", "Wendy", "Welcome");
        System.out.println("Sign in with a phone to verify, then welcome back (confirm the phone on file by its code): welcome@example.com / Correct-Horse-1");
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent resolves to the activity the manifest marks as launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Boolean.getBoolean is true only if the system property equals "true", ignoring case;
        // otherwise the launcher starts.
        if (Boolean.getBoolean("start.pair")) {
            intent = pair(warehouse);
        }
        Activity activity = null;
        // The loop ends once a screen starts nothing, or starts an intent with no explicit
        // component; activity keeps the last screen built.
        while (intent != null && intent.getComponent() != null) {
            // asSubclass throws ClassCastException if the started class is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume. Idling the main looper
            // then runs work it posted, so any activity it starts is recorded before
            // getNextStartedActivity takes it.
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            ShadowLooper.idleMainLooper();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // The screen's requests (the users on Select User, for one) answer before it is shown.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The decor view is the root of the whole window, so the texts and the image include
        // everything on screen.
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        visibleTexts(root, texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The bitmap takes the root's laid-out size; at xhdpi (2 px per dp) the configured 360dp
        // width is 720 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; FileOutputStream throws if
        // target does not exist.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // Segment sends what it has queued on flush; the collector keeps each batch.
        Analytics.with(context).flush();
        // Waits at most 50 × 100 ms, about five seconds, and stops as soon as any batch has
        // arrived.
        for (int i = 0; i < 50 && collector.batches().isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Analytics events received by the event bus:");
        for (String batch : collector.batches()) {
            // Each batch is a JSON object whose "batch" array holds the events sent together.
            for (JsonElement event : JsonParser.parseString(batch).getAsJsonObject().getAsJsonArray("batch")) {
                JsonObject sent = event.getAsJsonObject();
                // Track events carry their name in "event"; other events fall back to "name". If
                // neither key is present, the properties are printed, or "null" if those are
                // absent too.
                String name = sent.has("event") ? "event" : "name";
                System.out.println("  " + sent.get("type").getAsString() + " " + (sent.has(name) ? sent.get(name).getAsString() : sent.get("properties")));
            }
        }
    }

    /**
     * -Dstart.pair=true: a signed-in user pairs the device with the warehouse stand-in's company
     * "Garden" (users Ann and Bob; it approves devices) by the code the company issued; the start
     * then follows pairing to the main screen, on Select User.
     */
    private static Intent pair(WarehouseServer warehouse) throws Exception {
        SignedInUser.signIn("warehouse@example.com");
        // The realm "9130" given to the company must match the one passed to issueCode, or the
        // code would belong to no company.
        warehouse.company("9130", "Garden", true).user(7, "Ann").user(8, "Bob");
        String code = warehouse.issueCode("9130");
        System.out.println("Pairing code: " + code);
        // The pairing screen is built after signIn, so it runs as that signed-in user.
        DevicePairingActivity pairing = Robolectric.buildActivity(DevicePairingActivity.class).setup().get();
        WarehouseTestBase.submitCode(pairing, code);
        // peekNextStartedActivity leaves the intent in place, so the get on the next line still
        // returns it.
        SignedInUser.await(() -> shadowOf(pairing).peekNextStartedActivity() != null);
        return shadowOf(pairing).getNextStartedActivity();
    }

    /**
     * Collects the texts of a view subtree depth-first, in child order. isShown is false when the
     * view or any ancestor is not visible, so a hidden branch is skipped whole. Empty texts are
     * left out, and any TextView subclass, such as a button, counts.
     */
    private static void visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), texts);
            }
        }
    }
}
