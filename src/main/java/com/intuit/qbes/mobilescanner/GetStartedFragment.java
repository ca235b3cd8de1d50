/*
 * Inflates the get-started layout and starts DevicePairingActivity whenever its pair button is
 * tapped.
 */
package com.intuit.qbes.mobilescanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Warehouse ▸ Get Started: what pairing is, and the way to pair this device.
 */
public class GetStartedFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_started, container, false);
        // Each tap starts a new pairing activity, which opens the main screen itself when pairing
        // completes.
        view.findViewById(R.id.get_started_pair).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), DevicePairingActivity.class)));
        return view;
    }
}
