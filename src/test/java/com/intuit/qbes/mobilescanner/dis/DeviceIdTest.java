/*
 * Checks that DeviceId ends up holding the tag a local device registry server issued for this
 * device's hardware reference. The test starts the server and asks DeviceId for its instance. It
 * then polls until the tag stops reading as the not-ready string, draining the main looper each
 * round so that work posted to it can finish.
 */
package com.intuit.qbes.mobilescanner.dis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.intuit.mobile.identity.generator.IDGenerator;
import com.intuit.qbes.mobilescanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceRegistryServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void theDeviceTagIsTheOneTheRegistryGaveThisDevice() throws Exception {
        DeviceRegistryServer registry = DeviceRegistryServer.start();
        Context context = RuntimeEnvironment.getApplication();
        String notReady = context.getString(R.string.dis_not_ready);
        // From here until the registry answers, the test expects getDeviceTag to return the
        // dis_not_ready text.
        DeviceId deviceId = DeviceId.getInstance(context);
        // Polls at most 200 times, 50 ms apart, so roughly 10 seconds; if the tag is still not
        // ready, the assertion below fails on the not-ready text.
        for (int i = 0; i < 200 && notReady.equals(deviceId.getDeviceTag()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(registry.itagOf(IDGenerator.getHardwareRef(context)), deviceId.getDeviceTag());
        assertEquals(32, deviceId.getDeviceTag().length());
        registry.stop();
    }
}
