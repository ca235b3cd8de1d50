// Stand-in for the Nok Nok Labs fingerprint prompt activity (its authenticator's own screen). The
// Nok Nok stand-in (appsdk.AppSDK2) has no authenticator, so nothing starts it; the app lock's
// activity counter (ActivityCounterProcessLifecycle) knows it by type.
package com.noknok.android.client.asm.authui.fps;

import android.app.Activity;

public class FpActivity extends Activity {
}
