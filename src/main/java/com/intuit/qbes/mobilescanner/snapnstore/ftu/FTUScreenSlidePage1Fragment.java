/*
 * First page of the two-page first-use walkthrough; it only inflates a static layout, while the
 * dots, the skip button and navigation are handled by the hosting pager activity.
 */
package com.intuit.qbes.mobilescanner.snapnstore.ftu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.intuit.qbes.mobilescanner.R;

/**
 * Page 1
 */
public class FTUScreenSlidePage1Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the pager attaches the returned view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_ftu_screen_slide_page1, container, false);

        return rootView;
    }

}
