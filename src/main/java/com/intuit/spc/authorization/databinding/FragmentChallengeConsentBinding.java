/*
 * Gives typed access to the title, body, agree button, progress bar and decline text of the
 * fragment_challenge_consent layout. bind is the only factory: it casts the given root to
 * LinearLayout and passes each findViewById result straight to the constructor with no null check,
 * so an ID absent from the layout yields a null field.
 */
package com.intuit.spc.authorization.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/** Holds typed references to the views of fragment_challenge_consent. */
public final class FragmentChallengeConsentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView bodyTextView;

  @NonNull
  public final Button agreeButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView declineTextView;

  private FragmentChallengeConsentBinding(@NonNull LinearLayout rootView, @NonNull TextView titleTextView,
      @NonNull TextView bodyTextView, @NonNull Button agreeButton, @NonNull ProgressBar progressBar,
      @NonNull TextView declineTextView) {
    this.rootView = rootView;
    this.titleTextView = titleTextView;
    this.bodyTextView = bodyTextView;
    this.agreeButton = agreeButton;
    this.progressBar = progressBar;
    this.declineTextView = declineTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChallengeConsentBinding bind(@NonNull View rootView) {
    // The view must be this layout's LinearLayout root; another root type throws
    // ClassCastException here.
    return new FragmentChallengeConsentBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.consent_title_text_view),
        rootView.findViewById(R.id.consent_body_text_view),
        rootView.findViewById(R.id.consent_agree_button),
        rootView.findViewById(R.id.consent_progress_bar),
        rootView.findViewById(R.id.consent_decline_text_view));
  }
}
