/*
 * Gives typed, non-null references to the nine views of the sign-in layout under its root
 * LinearLayout. A caller either inflates the layout through one of the inflate methods, which end
 * in bind, or hands an already inflated root to bind directly. bind looks up each view by id and
 * stops at the first one it cannot find, throwing the NullPointerException that missing builds.
 * Only when every view is found does it call the private constructor, which just stores them.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/**
 * View binding of fragment_sign_in (generated form, written by hand).
 */
public final class FragmentSignInBinding implements ViewBinding {
  /**
   * The root of the layout and the view that every lookup in bind searches under; getRoot hands it
   * out as the view to put on screen.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView signInTitle;

  @NonNull
  public final TextView signInSubtitle;

  @NonNull
  public final EditText userIdEditText;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final TextView signInErrorTextView;

  @NonNull
  public final ProgressBar signInProgressBar;

  @NonNull
  public final Button signInButton;

  @NonNull
  public final Button createAccountButton;

  @NonNull
  public final Button cancelButton;

  private FragmentSignInBinding(@NonNull LinearLayout rootView,
      @NonNull TextView signInTitle,
      @NonNull TextView signInSubtitle,
      @NonNull EditText userIdEditText,
      @NonNull EditText passwordEditText,
      @NonNull TextView signInErrorTextView,
      @NonNull ProgressBar signInProgressBar,
      @NonNull Button signInButton,
      @NonNull Button createAccountButton,
      @NonNull Button cancelButton) {
    this.rootView = rootView;
    this.signInTitle = signInTitle;
    this.signInSubtitle = signInSubtitle;
    this.userIdEditText = userIdEditText;
    this.passwordEditText = passwordEditText;
    this.signInErrorTextView = signInErrorTextView;
    this.signInProgressBar = signInProgressBar;
    this.signInButton = signInButton;
    this.createAccountButton = createAccountButton;
    this.cancelButton = cancelButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is never attached, so
    // the caller adds it wherever it needs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build the root's layout params from it, but
    // attaching is left to the next step; when attachToParent is true, parent must be non-null or
    // addView fails.
    View root = inflater.inflate(R.layout.fragment_sign_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignInBinding bind(@NonNull View view) {
    // The cast requires the layout's root to be a LinearLayout; any other root type fails here
    // with a ClassCastException before any lookup runs.
    LinearLayout rootView = (LinearLayout) view;
    // Lookups run in this order, so if both the title and the sign-in button were absent, the
    // error would name the title, because its check fails first.
    TextView signInTitle = rootView.findViewById(R.id.sign_in_title);
    if (signInTitle == null) {
      throw missing(rootView, R.id.sign_in_title);
    }
    TextView signInSubtitle = rootView.findViewById(R.id.sign_in_subtitle);
    if (signInSubtitle == null) {
      throw missing(rootView, R.id.sign_in_subtitle);
    }
    EditText userIdEditText = rootView.findViewById(R.id.user_id_edit_text);
    if (userIdEditText == null) {
      throw missing(rootView, R.id.user_id_edit_text);
    }
    EditText passwordEditText = rootView.findViewById(R.id.password_edit_text);
    if (passwordEditText == null) {
      throw missing(rootView, R.id.password_edit_text);
    }
    TextView signInErrorTextView = rootView.findViewById(R.id.sign_in_error_text_view);
    if (signInErrorTextView == null) {
      throw missing(rootView, R.id.sign_in_error_text_view);
    }
    ProgressBar signInProgressBar = rootView.findViewById(R.id.sign_in_progress_bar);
    if (signInProgressBar == null) {
      throw missing(rootView, R.id.sign_in_progress_bar);
    }
    Button signInButton = rootView.findViewById(R.id.sign_in_button);
    if (signInButton == null) {
      throw missing(rootView, R.id.sign_in_button);
    }
    Button createAccountButton = rootView.findViewById(R.id.create_account_button);
    if (createAccountButton == null) {
      throw missing(rootView, R.id.create_account_button);
    }
    Button cancelButton = rootView.findViewById(R.id.cancel_button);
    if (cancelButton == null) {
      throw missing(rootView, R.id.cancel_button);
    }
    return new FragmentSignInBinding(rootView, signInTitle, signInSubtitle, userIdEditText, passwordEditText, signInErrorTextView, signInProgressBar, signInButton, createAccountButton, cancelButton);
  }

  /**
   * Builds the exception rather than throwing it, so each check in bind can write throw; the
   * message carries the id's full resource name, in the package:type/entry form that
   * Resources.getResourceName returns.
   */
  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
