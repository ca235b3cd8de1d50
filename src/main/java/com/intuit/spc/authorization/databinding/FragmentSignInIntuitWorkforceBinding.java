/*
 * Binds the web view and sign-in button of the workforce sign-in layout. Unlike the sign-in
 * binding, the lookups happen in the constructor through SignUpBinding.find, so a missing view
 * throws a NullPointerException naming its id before any binding object exists. inflate only
 * builds the view, adds it to parent when asked, and then defers to bind.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/**
 * View binding of fragment_sign_in_intuit_workforce (generated form, written by hand).
 */
public final class FragmentSignInIntuitWorkforceBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final WebView intuitWorkforceWebView;

  @NonNull
  public final Button intuitWorkforceSignInButton;

  private FragmentSignInIntuitWorkforceBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.intuitWorkforceWebView = SignUpBinding.find(rootView, R.id.intuitWorkforceWebView);
    this.intuitWorkforceSignInButton = SignUpBinding.find(rootView, R.id.intuitWorkforceSignInButton);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignInIntuitWorkforceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sign_in_intuit_workforce, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignInIntuitWorkforceBinding bind(@NonNull View rootView) {
    // No cast narrows the root here, so any view type works as long as both ids are found beneath
    // it.
    return new FragmentSignInIntuitWorkforceBinding((View) rootView);
  }
}
