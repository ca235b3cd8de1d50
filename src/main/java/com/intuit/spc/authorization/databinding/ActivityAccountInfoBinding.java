/*
 * Typed access to the activity_account_info layout, a ConstraintLayout root holding a toolbar.
 * inflate creates the view tree and passes its root to bind. bind finds the toolbar by id and
 * throws a NullPointerException naming that id if it is absent.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

public final class ActivityAccountInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Toolbar accountInfoToolbar;

  private ActivityAccountInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull Toolbar accountInfoToolbar) {
    this.rootView = rootView;
    this.accountInfoToolbar = accountInfoToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens through addView below, so attachToParent set to true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_account_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.accountInfoToolbar;
      Toolbar accountInfoToolbar = rootView.findViewById(id);
      if (accountInfoToolbar == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; any other root type fails here with
      // ClassCastException.
      return new ActivityAccountInfoBinding((ConstraintLayout) rootView, accountInfoToolbar);
    }
    // Reached only when the toolbar lookup failed, with id still set to the toolbar's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
