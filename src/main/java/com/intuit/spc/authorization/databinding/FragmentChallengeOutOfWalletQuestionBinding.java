/*
 * Gives typed access to the question text, the layout holding the choices, and two help-link text
 * views of the fragment_challenge_out_of_wallet_question layout. Its only factory, bind, casts the
 * root to LinearLayout and passes each findViewById result to the constructor with no null check,
 * so an absent ID gives a null field.
 */
package com.intuit.spc.authorization.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/** Holds typed references to the views of fragment_challenge_out_of_wallet_question. */
public final class FragmentChallengeOutOfWalletQuestionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView questionTextView;

  /**
   * Typed as LinearLayout, so the view with this ID must be a LinearLayout or subclass, or the
   * implicit cast in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout questionChoicesLayout;

  @NonNull
  public final TextView helpLinkTextView;

  @NonNull
  public final TextView footerHelpLinkTextView;

  private FragmentChallengeOutOfWalletQuestionBinding(@NonNull LinearLayout rootView, @NonNull TextView questionTextView,
      @NonNull LinearLayout questionChoicesLayout, @NonNull TextView helpLinkTextView, @NonNull TextView footerHelpLinkTextView) {
    this.rootView = rootView;
    this.questionTextView = questionTextView;
    this.questionChoicesLayout = questionChoicesLayout;
    this.helpLinkTextView = helpLinkTextView;
    this.footerHelpLinkTextView = footerHelpLinkTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChallengeOutOfWalletQuestionBinding bind(@NonNull View rootView) {
    return new FragmentChallengeOutOfWalletQuestionBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.question_text_view),
        rootView.findViewById(R.id.question_choices_layout),
        rootView.findViewById(R.id.help_link_text_view),
        rootView.findViewById(R.id.footer_help_link_text_view));
  }
}
