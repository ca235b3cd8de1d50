/*
 * Web view fragment for Bluetooth help that sets the activity title and toolbar font each time it
 * starts. newInstance attaches an empty argument Bundle and assigns mHelpUrl from a static method,
 * so the value is shared across instances and the latest call sets it.
 */
package com.intuit.qbes.mobilescanner.WebViews;

import android.os.Bundle;
import android.util.Log;

import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Utilities;

public class BluetoothHelpView extends BaseWebView {

    public static BluetoothHelpView newInstance(String helpUrl) {
        Bundle args = new Bundle();
        BluetoothHelpView fragment = new BluetoothHelpView();
        fragment.setArguments(args);
        mHelpUrl = helpUrl;
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle();
    }

    /**
     * Any exception, such as getActivity() returning null once the fragment is detached, is only
     * logged at debug level.
     */
    public void setTitle() {
        try {
            String title = getString(R.string.title_help_bluetooth);
            getActivity().setTitle(title);
            Utilities.applyFontForToolbarTitle(getActivity(), FontManager.getLightFont(getContext()));
        } catch (Exception ex) {
            Log.d("BluetoothHelpView", ex.toString());
        }
    }
}
