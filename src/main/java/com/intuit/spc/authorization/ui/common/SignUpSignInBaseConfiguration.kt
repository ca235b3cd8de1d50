/*
 * Stores sign-up and sign-in options in the inherited bundle under the key constants of the
 * companion object. Enabling the account experience writes the three default logo items into that
 * bundle. setLogoBarItems either writes the same defaults for null or stores one to three
 * caller-supplied items through OneIntuitAccountUIHelper.
 */
package com.intuit.spc.authorization.ui.common

import android.os.Bundle
import com.intuit.spc.authorization.ui.BaseFlowConfiguration
import com.intuit.spc.authorization.ui.OneIntuitAccountUIHelper
import java.security.InvalidParameterException

/**
 * The default argument starts from an empty Bundle, and JvmOverloads also gives Java callers a
 * no-argument constructor.
 */
abstract class SignUpSignInBaseConfiguration @JvmOverloads constructor(bundle: Bundle = Bundle()) : BaseFlowConfiguration(bundle) {
    companion object {
        const val ARG_USE_GOOGLE_SSO = "ARG_USE_GOOGLE_SSO"
        const val ARG_ONE_INTUIT_ACCOUNT_EXPERIENCE = "ARG_ONE_INTUIT_ACCOUNT_EXPERIENCE"
        const val ARG_ONE_INTUIT_ACCOUNT_LOGO_ITEMS = "ARG_ONE_INTUIT_ACCOUNT_LOGO_ITEMS"
        const val ARG_ONE_INTUIT_ACCOUNT_APP_NAME = "ARG_ONE_INTUIT_ACCOUNT_APP_NAME"
        const val ARG_OFFERING_GROUP_NAME = "ARG_OFFERING_GROUP_NAME"
        const val ARG_LEGACY_LOGO_RESOURCE = "ARG_LEGACY_LOGO_RESOURCE"
    }

    var applicationDisplayName: String? by StringPropDelegate(
        ARG_ONE_INTUIT_ACCOUNT_APP_NAME
    )

    var applicationOfferingGroupDisplayName: String? by StringPropDelegate(
        ARG_OFFERING_GROUP_NAME
    )

    var legacyLogoResource: Int by IntPropDelegate(
        ARG_LEGACY_LOGO_RESOURCE
    )

    var isOneIntuitAccountExperienceEnabled: Boolean
        get() = bundle.getBoolean(ARG_ONE_INTUIT_ACCOUNT_EXPERIENCE)
        set(isEnabled) {
            bundle.putBoolean(ARG_ONE_INTUIT_ACCOUNT_EXPERIENCE, isEnabled)
            // Only enabling writes the defaults, and disabling leaves stored logo items as they
            // are. Enabling after setLogoBarItems replaces the custom items, so set custom items
            // after enabling.
            if (isEnabled) {
                setDefaultLogoBarItems()
            }
        }

    @Deprecated(
        message = "Use setOneIntuitAccountExperienceEnabled()",
        replaceWith = ReplaceWith(expression = "isOneIntuitAccountExperienceEnabled = value")
    )
    /**
     * Goes through the property setter, so enabling here also applies the default logo items.
     */
    fun enableOneIntuitAccountExperience(value: Boolean) {
        isOneIntuitAccountExperienceEnabled = value
    }

    /**
     * Assign the items to display on the logo bar of various screens.
     *
     * @param logoItems Items to display, or null to use the default values.
     * @throws [InvalidParameterException] Thrown when the array is empty or holds more than 3 logo items.
     */
    @Throws(InvalidParameterException::class)
    fun setLogoBarItems(logoItems: Array<OneIntuitAccountLogoItem>?) {
        if (logoItems == null) {
            setDefaultLogoBarItems()
        } else {
            // Accepted sizes are 1, 2 or 3. For example, four items or an empty array throws
            // before anything is written, leaving the bundle unchanged.
            if (logoItems.size > 3 || logoItems.isEmpty()) {
                throw InvalidParameterException(
                    "Logo items list must contain 1 to 3 items only"
                )
            }

            OneIntuitAccountUIHelper.putOneIntuitAccountLogoArgs(bundle, logoItems)
        }
    }

    private fun setDefaultLogoBarItems() {
        OneIntuitAccountUIHelper.putOneIntuitAccountLogoArgs(
            bundle, arrayOf(
                OneIntuitAccountLogoItem.LOGO_ITEM_TURBOTAX,
                OneIntuitAccountLogoItem.LOGO_ITEM_QUICKBOOKS,
                OneIntuitAccountLogoItem.LOGO_ITEM_MINT
            )
        )
    }
}
