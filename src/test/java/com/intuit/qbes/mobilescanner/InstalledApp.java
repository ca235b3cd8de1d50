package com.intuit.qbes.mobilescanner;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.intuit.qbes.mobilescanner.networking.AppController;

import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.List;

/**
 * The host's part of an install, for the start and the tests that name it in
 * {@code @Config(application = InstalledApp.class)}: a device grants the manifest's install-time
 * (normal) permissions before the app runs, Robolectric only when told. The protection levels are
 * the platform's own, from the framework's manifest. The app's own AppController then starts as it
 * does on a device.
 */
public class InstalledApp extends AppController {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Override
    public void onCreate() {
        try {
            List<String> requested = Arrays.asList(getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            XmlResourceParser framework = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
            for (int eventType = framework.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = framework.next()) {
                if (eventType == XmlPullParser.START_TAG && framework.getName().equals("permission")
                        && requested.contains(framework.getAttributeValue(ANDROID, "name"))
                        && (framework.getAttributeIntValue(ANDROID, "protectionLevel", 0) & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                    shadowOf(this).grantPermissions(framework.getAttributeValue(ANDROID, "name"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
