/*
 * Gives typed access to two LinearLayouts under the LinearLayout root of
 * fragment_challenge_select_account. bind passes each findViewById result on unchecked, so an ID
 * absent from the layout leaves its field null.
 */
package com.intuit.spc.authorization.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/** Holds typed references to the views of fragment_challenge_select_account. */
public final class FragmentChallengeSelectAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout challengeRootLayout;

  @NonNull
  public final LinearLayout accountsLayout;

  private FragmentChallengeSelectAccountBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout challengeRootLayout, @NonNull LinearLayout accountsLayout) {
    this.rootView = rootView;
    this.challengeRootLayout = challengeRootLayout;
    this.accountsLayout = accountsLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChallengeSelectAccountBinding bind(@NonNull View rootView) {
    // challengeRootLayout is looked up by ID under the root, so it is a separate view from
    // rootView unless the root itself carries that ID.
    return new FragmentChallengeSelectAccountBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.challenge_root_layout),
        rootView.findViewById(R.id.select_account_accounts_layout));
  }
}
