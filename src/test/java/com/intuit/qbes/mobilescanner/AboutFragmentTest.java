/*
 * Checks the about screen inside a minimal FragmentActivity that implements the fragment's
 * Callbacks and counts license clicks. The test reads the version text and the activity title that
 * the fragment sets, clicks the license text, and expects exactly one callback to the host.
 */
package com.intuit.qbes.mobilescanner;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    public static class Host extends FragmentActivity implements AboutFragment.Callbacks {
        int licenseClicks;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // An AppCompat theme is set before super.onCreate so that the fragment's views inflate
            // with its attributes.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            // commitNow attaches the fragment synchronously, so its views can be found right after
            // setup().
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AboutFragment()).commitNow();
        }

        @Override
        public void onClickLicense() {
            licenseClicks++;
        }
    }

    @Test
    public void licenseClickRegisteredThroughInstrumentationReachesTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TextView license = host.findViewById(R.id.LicenseAgreement);
        assertEquals("3.0.1.0", ((TextView) host.findViewById(R.id.versionNo)).getText().toString());
        // The fragment sets the host activity's title from a string resource.
        assertEquals(host.getString(R.string.title_about), host.getTitle().toString());
        license.performClick();
        assertEquals(1, host.licenseClicks);
    }
}
