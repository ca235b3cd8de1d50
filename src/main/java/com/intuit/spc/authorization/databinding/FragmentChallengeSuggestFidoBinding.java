/*
 * Gives typed access to the five views of the fragment_challenge_suggest_fido layout: a biometric
 * icon image, two text views, a use-biometric button and a maybe-later text view. bind, the only
 * factory, casts the root to LinearLayout and passes each findViewById result on unchecked, so an
 * absent ID leaves its field null, while a view of the wrong class makes bind throw
 * ClassCastException.
 */
package com.intuit.spc.authorization.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/** Holds typed references to the views of fragment_challenge_suggest_fido. */
public final class FragmentChallengeSuggestFidoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView biometricIcon;

  @NonNull
  public final TextView protectTheAppTextView;

  @NonNull
  public final TextView inactivityTextView;

  @NonNull
  public final Button useBiometricButton;

  @NonNull
  public final TextView maybeLaterTextView;

  /**
   * Private, so bind is the only way to build one; protectTheAppTextView and inactivityTextView
   * share a type, so swapping their arguments would still compile.
   */
  private FragmentChallengeSuggestFidoBinding(@NonNull LinearLayout rootView, @NonNull ImageView biometricIcon,
      @NonNull TextView protectTheAppTextView, @NonNull TextView inactivityTextView,
      @NonNull Button useBiometricButton, @NonNull TextView maybeLaterTextView) {
    this.rootView = rootView;
    this.biometricIcon = biometricIcon;
    this.protectTheAppTextView = protectTheAppTextView;
    this.inactivityTextView = inactivityTextView;
    this.useBiometricButton = useBiometricButton;
    this.maybeLaterTextView = maybeLaterTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChallengeSuggestFidoBinding bind(@NonNull View rootView) {
    return new FragmentChallengeSuggestFidoBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.biometric_icon),
        rootView.findViewById(R.id.protect_the_app_text_view),
        rootView.findViewById(R.id.inactivity_text_view),
        rootView.findViewById(R.id.use_biometric_button),
        rootView.findViewById(R.id.maybe_later_text_view));
  }
}
