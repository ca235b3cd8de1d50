/*
 * Holds the welcome-back screen's title, message, info text, form container, continue button and
 * skip text, bound from an already inflated root. There is no inflate here. bind casts the root to
 * LinearLayout and passes each findViewById result straight into the constructor, which only
 * stores them.
 */
package com.intuit.spc.authorization.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/** Holds typed references to the views of welcome_back. */
public final class WelcomeBackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView wbTitleTV;

  @NonNull
  public final TextView wbMessageTV;

  @NonNull
  public final TextView wbInfoTV;

  @NonNull
  public final LinearLayout formContainerLayout;

  @NonNull
  public final Button wbContinueButton;

  @NonNull
  public final TextView skipTV;

  private WelcomeBackBinding(@NonNull LinearLayout rootView, @NonNull TextView wbTitleTV,
      @NonNull TextView wbMessageTV, @NonNull TextView wbInfoTV,
      @NonNull LinearLayout formContainerLayout, @NonNull Button wbContinueButton,
      @NonNull TextView skipTV) {
    this.rootView = rootView;
    this.wbTitleTV = wbTitleTV;
    this.wbMessageTV = wbMessageTV;
    this.wbInfoTV = wbInfoTV;
    this.formContainerLayout = formContainerLayout;
    this.wbContinueButton = wbContinueButton;
    this.skipTV = skipTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeBackBinding bind(@NonNull View rootView) {
    // The arguments are looked up in the constructor's parameter order with findViewById on the
    // root. Their types come from those parameters, so a view of a different class fails here with
    // a ClassCastException.
    return new WelcomeBackBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.wbTitleTV),
        rootView.findViewById(R.id.wbMessageTV),
        rootView.findViewById(R.id.wbInfoTV),
        rootView.findViewById(R.id.formContainerLayout),
        rootView.findViewById(R.id.wbContinueButton),
        rootView.findViewById(R.id.skipTV));
  }
}
