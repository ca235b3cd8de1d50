/*
 * Gives typed access to the label text view and spinner of the form_combo_box layout. Both inflate
 * and bind end in the private constructor, which fetches each view through SignUpBinding.find, so
 * how an absent ID is handled is up to that helper.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/**
 * View binding of form_combo_box (generated form, written by hand).
 */
public final class FormComboBoxBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView labelTextView;

  @NonNull
  public final Spinner spinner;

  private FormComboBoxBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.labelTextView = SignUpBinding.find(rootView, R.id.labelTextView);
    this.spinner = SignUpBinding.find(rootView, R.id.spinner);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FormComboBoxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_combo_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormComboBoxBinding bind(@NonNull View rootView) {
    // The root is kept as a plain View, so any root type is accepted and the cast changes nothing.
    return new FormComboBoxBinding((View) rootView);
  }
}
