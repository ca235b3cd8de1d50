package com.intuit.spc.authorization.ui.common

/** Product logos the one-account sign-in and sign-up screens can show in their logo bar. */
enum class OneIntuitAccountLogoItem {
    LOGO_ITEM_TURBOTAX,
    LOGO_ITEM_QUICKBOOKS,
    LOGO_ITEM_MINT
}
