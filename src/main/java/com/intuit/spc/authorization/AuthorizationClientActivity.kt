package com.intuit.spc.authorization

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts the SDK's screens for the flow that AuthorizationClient.startAuthorizationClientActivity
 * asks for, with the window settings the client passes.
 */
class AuthorizationClientActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra("INTENT_WINDOW_MANAGER_FLAG_SECURE", true)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        requestedOrientation = intent.getIntExtra("INTENT_SCREEN_ORIENTATION_OVERRIDE", requestedOrientation)
    }
}
