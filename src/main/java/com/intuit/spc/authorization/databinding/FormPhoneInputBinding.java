/*
 * Gives typed access to the nine child views of the form_phone_input layout: a label, a country
 * row with its spinner and code text, the phone field, an error container and its text, a
 * messaging-rate text and a verification switch. Each is fetched in the private constructor
 * through SignUpBinding.find, which both inflate and bind reach, and the root itself may be any
 * View.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/**
 * View binding of form_phone_input (generated form, written by hand).
 */
public final class FormPhoneInputBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView labelTextView;

  /**
   * countryLayout and errorLayout are typed only as View, so any container type passes and only
   * View members are exposed.
   */
  @NonNull
  public final View countryLayout;

  @NonNull
  public final Spinner countrySpinner;

  @NonNull
  public final TextView countryCodeTextView;

  @NonNull
  public final EditText phoneEditText;

  @NonNull
  public final View errorLayout;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final TextView messagingRateTextView;

  @NonNull
  public final SwitchCompat verificationSwitch;

  private FormPhoneInputBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.labelTextView = SignUpBinding.find(rootView, R.id.labelTextView);
    this.countryLayout = SignUpBinding.find(rootView, R.id.countryLayout);
    this.countrySpinner = SignUpBinding.find(rootView, R.id.countrySpinner);
    this.countryCodeTextView = SignUpBinding.find(rootView, R.id.countryCodeTextView);
    this.phoneEditText = SignUpBinding.find(rootView, R.id.phoneEditText);
    this.errorLayout = SignUpBinding.find(rootView, R.id.errorLayout);
    this.errorTextView = SignUpBinding.find(rootView, R.id.errorTextView);
    this.messagingRateTextView = SignUpBinding.find(rootView, R.id.messagingRateTextView);
    this.verificationSwitch = SignUpBinding.find(rootView, R.id.verificationSwitch);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FormPhoneInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned root is the layout's own view; when attachToParent
    // is set, parent must be non-null.
    View root = inflater.inflate(R.layout.form_phone_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormPhoneInputBinding bind(@NonNull View rootView) {
    return new FormPhoneInputBinding((View) rootView);
  }
}
