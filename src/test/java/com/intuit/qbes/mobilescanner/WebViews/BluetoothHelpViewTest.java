/*
 * Checks that a BluetoothHelpView fragment, given a URL, loads that URL in its web view and sets
 * the Bluetooth help title on its activity.
 */
package com.intuit.qbes.mobilescanner.WebViews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.intuit.qbes.mobilescanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHelpViewTest {

    private static final String HELP_URL = "https://help.example/mobile-scanner/bluetooth";

    /**
     * Host adds the fragment with commitNow, so its view exists by the time setup() returns.
     */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, BluetoothHelpView.newInstance(HELP_URL), "help").commitNow();
        }
    }

    @Test
    public void showsTheGivenHelpPageUnderTheBluetoothHelpTitle() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The cast assumes the fragment's root view is the WebView itself.
        WebView page = (WebView) host.getSupportFragmentManager().findFragmentByTag("help").getView();
        // Robolectric's shadow records the URL last passed to the web view's loadUrl.
        assertEquals(HELP_URL, shadowOf(page).getLastLoadedUrl());
        assertEquals(host.getString(R.string.title_help_bluetooth), host.getTitle().toString());
    }
}
