/*
 * Binds the legal and privacy text block that both sign-up bindings include. It has no inflate, so
 * it is only made from a view that an outer binding has already found. bind casts that view to
 * LinearLayout, and the constructor then finds both text views under it through
 * SignUpBinding.find.
 */
package com.intuit.spc.authorization.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/**
 * View binding of legal_privacy_layout (generated form, written by hand); included in sign_up.
 */
public final class LegalPrivacyLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView legalPrivacyTv;

  @NonNull
  public final TextView updatedOnTextView;

  private LegalPrivacyLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.legalPrivacyTv = SignUpBinding.find(rootView, R.id.legalPrivacyTv);
    this.updatedOnTextView = SignUpBinding.find(rootView, R.id.updatedOnTextView);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LegalPrivacyLayoutBinding bind(@NonNull View rootView) {
    return new LegalPrivacyLayoutBinding((LinearLayout) rootView);
  }
}
