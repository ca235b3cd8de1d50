/*
 * Callback pair for a Snackbar appearing and being dismissed, with the dismiss event code.
 */
package com.intuit.coreui.utils;

import com.google.android.material.snackbar.Snackbar;

public interface SnackbarCallbacks {
    void onShown(Snackbar snackbar);
    void onDismissed(Snackbar snackbar, int event);
}
