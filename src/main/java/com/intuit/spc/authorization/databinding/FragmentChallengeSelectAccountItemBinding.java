/*
 * Gives typed access to the display-name and last-accessed text views of one
 * fragment_challenge_select_account_item view, whose root is a LinearLayout. bind, the only
 * factory, looks both up under the given root and passes them on without a null check, so an ID
 * missing from the layout leaves its field null.
 */
package com.intuit.spc.authorization.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/** Holds typed references to the views of fragment_challenge_select_account_item. */
public final class FragmentChallengeSelectAccountItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView displayNameTextView;

  @NonNull
  public final TextView lastAccessedTextView;

  private FragmentChallengeSelectAccountItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView displayNameTextView, @NonNull TextView lastAccessedTextView) {
    this.rootView = rootView;
    this.displayNameTextView = displayNameTextView;
    this.lastAccessedTextView = lastAccessedTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChallengeSelectAccountItemBinding bind(@NonNull View rootView) {
    // Searching from the given root keeps each bound item's views apart from other items'.
    return new FragmentChallengeSelectAccountItemBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.select_account_display_name_text_view),
        rootView.findViewById(R.id.select_account_last_accessed_text_view));
  }
}
