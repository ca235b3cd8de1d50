/*
 * Gives typed access to the fragment_identifier_first_sign_in layout: the identifierPage and
 * passwordPage views, identifier and password fields, continue, other-account, sign-in and
 * create-account buttons, an account text, error text and progress bar. The private constructor,
 * reached from both inflate and bind, fetches each child through SignUpBinding.find and wraps the
 * googleSsoLayout view in its own GoogleSsoLayoutBinding, so that nested layout's views are bound
 * in the same step.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/**
 * View binding of fragment_identifier_first_sign_in (generated form, written by hand).
 */
public final class FragmentIdentifierFirstSignInBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * identifierPage and passwordPage are plain Views, so only View members such as visibility are
   * reachable through them.
   */
  @NonNull
  public final View identifierPage;

  @NonNull
  public final EditText identifierEditText;

  @NonNull
  public final Button continueButton;

  /**
   * Typed as a nested binding rather than a view; its views are those GoogleSsoLayoutBinding.bind
   * finds under the googleSsoLayout view.
   */
  @NonNull
  public final GoogleSsoLayoutBinding googleSsoLayout;

  @NonNull
  public final View passwordPage;

  @NonNull
  public final TextView accountTextView;

  @NonNull
  public final Button otherAccountButton;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final Button signInButton;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button createAccountButton;

  private FragmentIdentifierFirstSignInBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.identifierPage = SignUpBinding.find(rootView, R.id.identifierPage);
    this.identifierEditText = SignUpBinding.find(rootView, R.id.identifierEditText);
    this.continueButton = SignUpBinding.find(rootView, R.id.continueButton);
    // The included view is found first and then handed to GoogleSsoLayoutBinding.bind, so the
    // nested lookups search only inside it.
    this.googleSsoLayout = GoogleSsoLayoutBinding.bind(SignUpBinding.find(rootView, R.id.googleSsoLayout));
    this.passwordPage = SignUpBinding.find(rootView, R.id.passwordPage);
    this.accountTextView = SignUpBinding.find(rootView, R.id.accountTextView);
    this.otherAccountButton = SignUpBinding.find(rootView, R.id.otherAccountButton);
    this.passwordEditText = SignUpBinding.find(rootView, R.id.passwordEditText);
    this.signInButton = SignUpBinding.find(rootView, R.id.signInButton);
    this.errorTextView = SignUpBinding.find(rootView, R.id.errorTextView);
    this.progressBar = SignUpBinding.find(rootView, R.id.progressBar);
    this.createAccountButton = SignUpBinding.find(rootView, R.id.createAccountButton);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIdentifierFirstSignInBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the layout's root, not parent, is what bind receives; attaching with
    // a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_identifier_first_sign_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIdentifierFirstSignInBinding bind(@NonNull View rootView) {
    return new FragmentIdentifierFirstSignInBinding(rootView);
  }
}
