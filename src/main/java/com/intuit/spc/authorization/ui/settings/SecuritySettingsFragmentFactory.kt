/*
 * Creates a new SecuritySettingsFragment on each call and returns it as a plain Fragment.
 */
package com.intuit.spc.authorization.ui.settings

import androidx.fragment.app.Fragment
import com.intuit.iip.fido.android.settings.SecuritySettingsFragment

class SecuritySettingsFragmentFactory {
    fun create(): Fragment {
        return SecuritySettingsFragment()
    }
}
