/*
 * Gives typed access to the label, edit text, error container and error text of the form_edit_text
 * layout. inflate builds the layout unattached, attaches it only when asked and then binds; the
 * private constructor fetches each child through SignUpBinding.find, in field order.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/**
 * View binding of form_edit_text (generated form, written by hand).
 */
public final class FormEditTextBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView labelTextView;

  @NonNull
  public final EditText editText;

  /**
   * Kept as a plain View, so any view type with this ID is accepted and callers reach only View
   * members such as visibility.
   */
  @NonNull
  public final View errorLayout;

  @NonNull
  public final TextView errorTextView;

  private FormEditTextBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.labelTextView = SignUpBinding.find(rootView, R.id.labelTextView);
    this.editText = SignUpBinding.find(rootView, R.id.editText);
    this.errorLayout = SignUpBinding.find(rootView, R.id.errorLayout);
    this.errorTextView = SignUpBinding.find(rootView, R.id.errorTextView);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FormEditTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_edit_text, parent, false);
    // attachToParent with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormEditTextBinding bind(@NonNull View rootView) {
    return new FormEditTextBinding((View) rootView);
  }
}
