/*
 * Typed references to the views of the account_info_view layout, whose root is a ConstraintLayout.
 * inflate builds the layout, attaches it if asked, and passes the root to bind. bind finds each
 * required id under the root and builds the instance only when all are present. A missing view
 * stops the lookup, and its resource name goes into a NullPointerException, so every field of a
 * built instance is non-null.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView;

public final class AccountInfoViewBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. bind requires it to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier accountInfoAvatarInitialsBarrier;

  @NonNull
  public final TypeFacedTextView accountInfoAvatarTextView;

  /**
   * The same object as rootView, taken from the root itself rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout accountInfoConstraintLayout;

  @NonNull
  public final TypeFacedTextView accountInfoFullNameTextView;

  @NonNull
  public final Barrier accountInfoTrailingImageBarrier;

  @NonNull
  public final ImageView accountInfoTrailingImageView;

  @NonNull
  public final TypeFacedTextView accountInfoUserIdTextView;

  /**
   * Private, so instances come only from bind once every view has been found.
   */
  private AccountInfoViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier accountInfoAvatarInitialsBarrier,
      @NonNull TypeFacedTextView accountInfoAvatarTextView,
      @NonNull ConstraintLayout accountInfoConstraintLayout,
      @NonNull TypeFacedTextView accountInfoFullNameTextView,
      @NonNull Barrier accountInfoTrailingImageBarrier,
      @NonNull ImageView accountInfoTrailingImageView,
      @NonNull TypeFacedTextView accountInfoUserIdTextView) {
    this.rootView = rootView;
    this.accountInfoAvatarInitialsBarrier = accountInfoAvatarInitialsBarrier;
    this.accountInfoAvatarTextView = accountInfoAvatarTextView;
    this.accountInfoConstraintLayout = accountInfoConstraintLayout;
    this.accountInfoFullNameTextView = accountInfoFullNameTextView;
    this.accountInfoTrailingImageBarrier = accountInfoTrailingImageBarrier;
    this.accountInfoTrailingImageView = accountInfoTrailingImageView;
    this.accountInfoUserIdTextView = accountInfoUserIdTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; the root is added by addView below, so passing
    // attachToParent as true requires a non-null parent.
    View root = inflater.inflate(R.layout.account_info_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountInfoViewBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a failed lookup breaks out with id still holding the missing view's id, which
    // then builds the error message.
    missingId: {
      id = R.id.accountInfoAvatarInitialsBarrier;
      Barrier accountInfoAvatarInitialsBarrier = rootView.findViewById(id);
      if (accountInfoAvatarInitialsBarrier == null) {
        break missingId;
      }

      id = R.id.accountInfoAvatarTextView;
      TypeFacedTextView accountInfoAvatarTextView = rootView.findViewById(id);
      if (accountInfoAvatarTextView == null) {
        break missingId;
      }

      // No lookup for this field; the root is reused, and a root of another type fails with
      // ClassCastException rather than the missing-view error.
      ConstraintLayout accountInfoConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.accountInfoFullNameTextView;
      TypeFacedTextView accountInfoFullNameTextView = rootView.findViewById(id);
      if (accountInfoFullNameTextView == null) {
        break missingId;
      }

      id = R.id.accountInfoTrailingImageBarrier;
      Barrier accountInfoTrailingImageBarrier = rootView.findViewById(id);
      if (accountInfoTrailingImageBarrier == null) {
        break missingId;
      }

      id = R.id.accountInfoTrailingImageView;
      ImageView accountInfoTrailingImageView = rootView.findViewById(id);
      if (accountInfoTrailingImageView == null) {
        break missingId;
      }

      id = R.id.accountInfoUserIdTextView;
      TypeFacedTextView accountInfoUserIdTextView = rootView.findViewById(id);
      if (accountInfoUserIdTextView == null) {
        break missingId;
      }

      return new AccountInfoViewBinding((ConstraintLayout) rootView,
          accountInfoAvatarInitialsBarrier, accountInfoAvatarTextView,
          accountInfoConstraintLayout, accountInfoFullNameTextView,
          accountInfoTrailingImageBarrier, accountInfoTrailingImageView,
          accountInfoUserIdTextView);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows a
    // readable identifier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
