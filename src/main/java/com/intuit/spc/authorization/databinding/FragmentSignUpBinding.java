/*
 * Binds the sign-up fragment's layout, including a nested binding for its included legal and
 * privacy block. The constructor resolves every view through SignUpBinding.find, so the first
 * missing id ends construction with a NullPointerException. Both inflate and bind end in that
 * constructor, and inflate attaches the root to parent only when attachToParent is true, which
 * then needs a non-null parent.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.intuit.spc.authorization.ui.OneIntuitAnimationView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/**
 * View binding of fragment_sign_up (generated form, written by hand).
 */
public final class FragmentSignUpBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final OneIntuitAnimationView oneIntuitAnimationView;

  @NonNull
  public final TextView cardSubtitleTextView;

  @NonNull
  public final LinearLayout formContainerLayout;

  @NonNull
  public final Button signUpButton;

  @NonNull
  public final LegalPrivacyLayoutBinding legalPrivacyLayout;

  private FragmentSignUpBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.oneIntuitAnimationView = SignUpBinding.find(rootView, R.id.oneIntuitAnimationView);
    this.cardSubtitleTextView = SignUpBinding.find(rootView, R.id.cardSubtitleTextView);
    this.formContainerLayout = SignUpBinding.find(rootView, R.id.formContainerLayout);
    this.signUpButton = SignUpBinding.find(rootView, R.id.signUpButton);
    // The included block is first found by its include id in this layout and then handed to
    // LegalPrivacyLayoutBinding.bind. That method requires the found view to be a LinearLayout and
    // looks up its two text views beneath it.
    this.legalPrivacyLayout = LegalPrivacyLayoutBinding.bind(SignUpBinding.find(rootView, R.id.legalPrivacyLayout));
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sign_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignUpBinding bind(@NonNull View rootView) {
    return new FragmentSignUpBinding((View) rootView);
  }
}
