// Stand-in for the Nok Nok Labs screen-lock (keyguard) prompt activity (its authenticator's own
// screen). The Nok Nok stand-in (appsdk.AppSDK2) has no authenticator, so nothing starts it; the
// app lock's activity counter (ActivityCounterProcessLifecycle) knows it by type.
package com.noknok.android.client.asm.keyguard;

import android.app.Activity;

public class KgActivity extends Activity {
}
