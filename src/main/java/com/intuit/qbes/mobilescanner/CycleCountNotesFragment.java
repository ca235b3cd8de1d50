/*
 * Reuses the generic notes screen for cycle counts, overriding spinner setup to look up the
 * spinner and its layout and hide both.
 */
package com.intuit.qbes.mobilescanner;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;

/**
 * CycleCount Notes Fragment Class.
 */
public class CycleCountNotesFragment extends GenericNotesFragment {
	@Override
  	public void setSpinner() {
    	// getView() is only non-null once the fragment's view exists.
    	mSpinner = (Spinner)getView().findViewById(R.id.spinner);
		mSpinnerLayout = (RelativeLayout)getView().findViewById(R.id.spinnerlayout);
		mSpinnerLayout.setVisibility(View.GONE);
		mSpinner.setVisibility(View.GONE);
    }
}
