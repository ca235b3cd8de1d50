/*
 * Shows the about screen with a light typeface, a fixed version string and a divider, and sets the
 * activity title. Taps on the license text go to the host activity through Callbacks, which
 * onAttach takes from the context.
 */
package com.intuit.qbes.mobilescanner;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.Font.FontManager;

public class AboutFragment extends Fragment implements View.OnClickListener {
  private Typeface mLightFont;
  private Callbacks mCallback;

  public AboutFragment() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The typeface is kept on the fragment, so a recreated view reuses it.
    if (mLightFont == null) {
      mLightFont = FontManager.getLightFont(getContext());
    }

    View view = inflater.inflate(R.layout.fragment_about, container, false);
    TextView licenseAgreement = (TextView) view
            .findViewById(R.id.LicenseAgreement);
    licenseAgreement.setTypeface(mLightFont);

    view.findViewById(R.id.horizontaldivider).setVisibility(View.VISIBLE);

    ((TextView) view.findViewById(R.id.version)).setTypeface(mLightFont);
    TextView versionNo = ((TextView) view.findViewById(R.id.versionNo));
    // The version shown is a fixed string, not read from the package.
    versionNo.setText("3.0.1.0");
    versionNo.setTypeface(mLightFont);

    getActivity().setTitle(R.string.title_about);

    InstrumentationCallbacks.setOnClickListenerCalled(licenseAgreement, this);

    return view;
  }

  @Override
  public void onClick(View view) {

    // Only the license view is handled; other clicks do nothing.
    if (view.getId() == R.id.LicenseAgreement) {
      mCallback.onClickLicense();
    }
  }

  public interface Callbacks {
    public void onClickLicense();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host must implement Callbacks; if the cast fails the exception is printed and
      // mCallback stays null.
      mCallback = (Callbacks) context;
    } catch (ClassCastException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
