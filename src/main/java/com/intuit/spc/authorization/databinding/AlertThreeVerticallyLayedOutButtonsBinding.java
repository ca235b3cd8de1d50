/*
 * Binds the alert_three_vertically_layed_out_buttons layout, a LinearLayout root, into one object
 * with a field for each of its three buttons. inflate builds the tree and hands the root to bind.
 * bind looks up each button id under the root and constructs the binding only when all three are
 * found; otherwise it throws a NullPointerException carrying the resource name of the id that
 * failed.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

public final class AlertThreeVerticallyLayedOutButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button stackedButton0;

  @NonNull
  public final Button stackedButton1;

  @NonNull
  public final Button stackedButton2;

  private AlertThreeVerticallyLayedOutButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull Button stackedButton0, @NonNull Button stackedButton1,
      @NonNull Button stackedButton2) {
    this.rootView = rootView;
    this.stackedButton0 = stackedButton0;
    this.stackedButton1 = stackedButton1;
    this.stackedButton2 = stackedButton2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertThreeVerticallyLayedOutButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertThreeVerticallyLayedOutButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent still supplies layout parameters for the root, even though attaching waits
    // for addView.
    View root = inflater.inflate(R.layout.alert_three_vertically_layed_out_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertThreeVerticallyLayedOutButtonsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order 0, 1, 2, so if several buttons are missing only the first one's
      // id reaches the error.
      id = R.id.stacked_button_0;
      Button stackedButton0 = rootView.findViewById(id);
      if (stackedButton0 == null) {
        break missingId;
      }

      id = R.id.stacked_button_1;
      Button stackedButton1 = rootView.findViewById(id);
      if (stackedButton1 == null) {
        break missingId;
      }

      id = R.id.stacked_button_2;
      Button stackedButton2 = rootView.findViewById(id);
      if (stackedButton2 == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the root cast requires a LinearLayout.
      return new AlertThreeVerticallyLayedOutButtonsBinding((LinearLayout) rootView,
          stackedButton0, stackedButton1, stackedButton2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
