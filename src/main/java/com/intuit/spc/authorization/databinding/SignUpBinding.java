/*
 * Binds the full sign-up form: logos, the card with its e-mail, confirmation, user ID, password,
 * security question, country, postal and phone fields, the consent switch, the action buttons and
 * the sign-in link, plus two nested bindings for included blocks. inflate ends in bind, bind casts
 * the root to LinearLayout, and the constructor resolves each view with find in field order. find
 * is package-private and also serves the other bindings in this package, so its null check and
 * error message are shared; changing it changes how all of them fail.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText;
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView;
import com.intuit.spc.authorization.ui.OneIntuitAnimationView;
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordView;
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputView;

/**
 * View binding of sign_up (generated form, written by hand).
 */
public final class SignUpBinding implements ViewBinding {
  /**
   * The root LinearLayout; every find in the constructor searches beneath it, and getRoot returns
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not a separate view: the constructor sets it to the root itself, so the layout's outermost
   * element is reachable under this name too.
   */
  @NonNull
  public final LinearLayout wrapper;

  @NonNull
  public final LinearLayout dummyLayout;

  @NonNull
  public final ImageView legacyAppLogo;

  @NonNull
  public final TextView legacyIntuitLogo;

  @NonNull
  public final OneIntuitAnimationView oneIntuitAnimationView;

  @NonNull
  public final LinearLayout cardContainerLayout;

  @NonNull
  public final TextView cardTitleTV;

  @NonNull
  public final TextView cardSubtitleTV;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final TypeFacedTextView emailTV;

  @NonNull
  public final TypeFacedEditText emailEditText;

  @NonNull
  public final LinearLayout confirmEmailLayout;

  @NonNull
  public final TypeFacedTextView confirmEmailTV;

  @NonNull
  public final TypeFacedEditText confirmEmailEditText;

  @NonNull
  public final LinearLayout userIdLayout;

  @NonNull
  public final TypeFacedTextView userIdTV;

  @NonNull
  public final TypeFacedEditText userIdEditText;

  @NonNull
  public final CreatePasswordView createPasswordView;

  @NonNull
  public final LinearLayout securityQuestionLayout;

  @NonNull
  public final TextView securityQuestionTV;

  @NonNull
  public final Spinner securityQuestionsSpinner;

  @NonNull
  public final TypeFacedTextView securityAnswerTV;

  @NonNull
  public final TypeFacedEditText securityAnswerEditText;

  @NonNull
  public final LinearLayout countryLayout;

  @NonNull
  public final TextView countryTV;

  @NonNull
  public final Spinner countrySpinner;

  @NonNull
  public final LinearLayout postalLayout;

  @NonNull
  public final TypeFacedTextView postalTV;

  @NonNull
  public final TypeFacedEditText postalEditText;

  @NonNull
  public final PhoneInputView phoneInputView;

  @NonNull
  public final Switch marketingConsentSwitch;

  @NonNull
  public final TextView MTLLinkTV;

  @NonNull
  public final Button signUpButton;

  @NonNull
  public final LinearLayout cancelButtonLayout;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView classicSignUpTextView;

  @NonNull
  public final LinearLayout signInLayout;

  @NonNull
  public final TextView alreadyHaveAccountTV;

  @NonNull
  public final TextView signInTV;

  @NonNull
  public final GoogleSsoLayoutBinding signUpGoogleSSOLayout;

  @NonNull
  public final LegalPrivacyLayoutBinding signUpLegalPrivacyLayout;

  /**
   * The order of these lookups decides which id a failure names, because the first absent view
   * throws and no lookup after it runs.
   */
  private SignUpBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.wrapper = rootView;
    this.dummyLayout = find(rootView, R.id.dummyLayout);
    this.legacyAppLogo = find(rootView, R.id.legacyAppLogo);
    this.legacyIntuitLogo = find(rootView, R.id.legacyIntuitLogo);
    this.oneIntuitAnimationView = find(rootView, R.id.oneIntuitAnimationView);
    this.cardContainerLayout = find(rootView, R.id.cardContainerLayout);
    this.cardTitleTV = find(rootView, R.id.cardTitleTV);
    this.cardSubtitleTV = find(rootView, R.id.cardSubtitleTV);
    this.emailLayout = find(rootView, R.id.emailLayout);
    this.emailTV = find(rootView, R.id.emailTV);
    this.emailEditText = find(rootView, R.id.emailEditText);
    this.confirmEmailLayout = find(rootView, R.id.confirmEmailLayout);
    this.confirmEmailTV = find(rootView, R.id.confirmEmailTV);
    this.confirmEmailEditText = find(rootView, R.id.confirmEmailEditText);
    this.userIdLayout = find(rootView, R.id.userIdLayout);
    this.userIdTV = find(rootView, R.id.userIdTV);
    this.userIdEditText = find(rootView, R.id.userIdEditText);
    this.createPasswordView = find(rootView, R.id.createPasswordView);
    this.securityQuestionLayout = find(rootView, R.id.securityQuestionLayout);
    this.securityQuestionTV = find(rootView, R.id.securityQuestionTV);
    this.securityQuestionsSpinner = find(rootView, R.id.securityQuestionsSpinner);
    this.securityAnswerTV = find(rootView, R.id.securityAnswerTV);
    this.securityAnswerEditText = find(rootView, R.id.securityAnswerEditText);
    this.countryLayout = find(rootView, R.id.countryLayout);
    this.countryTV = find(rootView, R.id.countryTV);
    this.countrySpinner = find(rootView, R.id.countrySpinner);
    this.postalLayout = find(rootView, R.id.postalLayout);
    this.postalTV = find(rootView, R.id.postalTV);
    this.postalEditText = find(rootView, R.id.postalEditText);
    this.phoneInputView = find(rootView, R.id.phoneInputView);
    this.marketingConsentSwitch = find(rootView, R.id.marketingConsentSwitch);
    this.MTLLinkTV = find(rootView, R.id.MTLLinkTV);
    this.signUpButton = find(rootView, R.id.signUpButton);
    this.cancelButtonLayout = find(rootView, R.id.cancelButtonLayout);
    this.cancelButton = find(rootView, R.id.cancelButton);
    this.classicSignUpTextView = find(rootView, R.id.classicSignUpTextView);
    this.signInLayout = find(rootView, R.id.signInLayout);
    this.alreadyHaveAccountTV = find(rootView, R.id.alreadyHaveAccountTV);
    this.signInTV = find(rootView, R.id.signInTV);
    // Each include is found by the id this layout gives it, not by the included file's own root
    // id; the nested bind then casts it to LinearLayout and finds the included views under it.
    this.signUpGoogleSSOLayout = GoogleSsoLayoutBinding.bind(find(rootView, R.id.signUpGoogleSSOLayout));
    this.signUpLegalPrivacyLayout = LegalPrivacyLayoutBinding.bind(find(rootView, R.id.signUpLegalPrivacyLayout));
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignUpBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container-based layout params, and attaching it is left to
    // the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignUpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout's root rather than
    // parent; the optional addView below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.sign_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Callers that already hold the inflated root use this directly; it does no lookup itself, since
   * all of that happens in the constructor.
   */
  @NonNull
  public static SignUpBinding bind(@NonNull View rootView) {
    return new SignUpBinding((LinearLayout) rootView);
  }

  /**
   * T is inferred from the assignment target, so a view of the wrong class surfaces as a
   * ClassCastException in the caller rather than here. A null lookup becomes a
   * NullPointerException whose message is the id's full resource name: a layout lacking
   * signUpButton, for example, fails at that field and names that id. The method is
   * package-private so the sibling bindings can reuse it.
   */
  static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
