/*
 * Checks that events tracked through AnalyticsUtil reach the event bus. Before each test, a fresh
 * local collector is started and its host is set in the property the analytics delegate reads;
 * afterwards the property is cleared and the collector is stopped. Tests track events or start the
 * launcher screen, then flush Segment and poll the collector's batches for a track event of the
 * expected name.
 */
package com.intuit.qbes.mobilescanner.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intuit.intuitappshelllib.eventBase.DefaultAnalyticsDelegate;
import com.intuit.qbes.mobilescanner.InstalledApp;
import com.intuit.qbes.mobilescanner.networking.AppController;
import com.intuit.qbes.mobilescanner.snapnstore.SplashScreen;
import com.segment.analytics.Analytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import eventbus.EventBusCollector;

/**
 * The app (AppController), installed with the manifest's permissions, sets up the shell and Segment
 * at start; its tracked events reach the event bus, here the local collector.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApp.class)
public class AnalyticsUtilTest {
    private EventBusCollector collector;

    @Before
    public void startCollector() throws Exception {
        collector = new EventBusCollector(0, false);
        System.setProperty(DefaultAnalyticsDelegate.EVENT_BUS_HOST_PROPERTY, collector.host());
    }

    @After
    public void stopCollector() {
        // Clearing the property keeps later tests in the same JVM from sending to a collector that
        // has been stopped.
        System.clearProperty(DefaultAnalyticsDelegate.EVENT_BUS_HOST_PROPERTY);
        collector.stop();
    }

    @Test
    public void knownEventArrivesAsObjectActionWithItsPropertiesAndUnknownEventIsNotSent() throws Exception {
        // The unknown name is tracked first, so the loop below can check that nothing with that
        // name, and no event named "null:..." from a missing lookup, was sent alongside the known
        // one.
        AnalyticsUtil.Track("NOT_IN_SEGMENT_TRACKING");
        AnalyticsUtil.Track("WAREHOUSE_CLICKED_PICK");

        // The known name arrives as "object:action", here "pick:clicked", with the properties
        // below.
        JsonObject event = awaitTrackEvent("pick:clicked");
        JsonObject properties = event.getAsJsonObject("properties");
        assertEquals("warehouse", properties.get("scope_area").getAsString());
        assertEquals("pick", properties.get("object").getAsString());
        assertEquals("sbseg", properties.get("org").getAsString());
        assertEquals("prod", properties.get("purpose").getAsString());
        assertEquals("desktop", properties.get("scope").getAsString());
        assertEquals("", properties.get("warehouse_guid").getAsString());
        assertEquals("YOUR_ASSET_ID", properties.get("asset_id").getAsString());

        for (JsonObject sent : trackEvents()) {
            assertFalse(sent.toString(), sent.get("event").getAsString().startsWith("null:"));
            assertFalse(sent.toString(), sent.toString().contains("NOT_IN_SEGMENT_TRACKING"));
        }
    }

    /** The launcher screen's SESSION_STARTED reaches the event bus from the app's start. */
    @Test
    public void theStartSendsSessionStarted() throws Exception {
        // Building and setting up the splash screen is the launcher start that sends the session
        // event.
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals("session", awaitTrackEvent("session:started").getAsJsonObject("properties").get("scope_area").getAsString());
    }

    /**
     * Polls up to 200 rounds of 50 ms, about ten seconds. It flushes first and again after every
     * 20th round (i = 19, 39, ...), roughly once a second, so events queued after a flush are
     * still sent. If the event never arrives, the assertion fails with the batches received, and
     * the null return is never reached.
     */
    private JsonObject awaitTrackEvent(String name) throws InterruptedException {
        Analytics.with(AppController.getInstance()).flush();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JsonObject event : trackEvents()) {
                if (name.equals(event.get("event").getAsString())) {
                    return event;
                }
            }
            if (i % 20 == 19) {
                Analytics.with(AppController.getInstance()).flush();
            }
            Thread.sleep(50);
        }
        assertTrue("no " + name + " in " + collector.batches(), false);
        return null;
    }

    /**
     * All batches are parsed again on each call, and only events whose type is "track" are kept.
     */
    private List<JsonObject> trackEvents() {
        List<JsonObject> events = new ArrayList<>();
        for (String batch : collector.batches()) {
            for (JsonElement event : JsonParser.parseString(batch).getAsJsonObject().getAsJsonArray("batch")) {
                if ("track".equals(event.getAsJsonObject().get("type").getAsString())) {
                    events.add(event.getAsJsonObject());
                }
            }
        }
        return events;
    }
}
