/*
 * Binds the Google single sign-on block that SignUpBinding finds by its include id. bind only
 * casts the given view, and the constructor looks up the one button through SignUpBinding.find.
 */
package com.intuit.spc.authorization.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/**
 * View binding of google_sso_layout (generated form, written by hand); included in sign_up.
 */
public final class GoogleSsoLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout googleSsoLayout;

  @NonNull
  public final Button googleSsoButton;

  private GoogleSsoLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    // The layout's own root is the googleSsoLayout view, so this field and rootView hold the same
    // object.
    this.googleSsoLayout = rootView;
    this.googleSsoButton = SignUpBinding.find(rootView, R.id.googleSsoButton);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GoogleSsoLayoutBinding bind(@NonNull View rootView) {
    return new GoogleSsoLayoutBinding((LinearLayout) rootView);
  }
}
