/*
 * Gives typed access to the back button, scroll view and fragment container of the
 * activity_authorization_client layout, whose root must be a LinearLayout. inflate builds the
 * layout and hands its root to bind, which looks up each child by ID and throws a
 * NullPointerException naming the first absent ID, so a returned binding never holds a null view.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/**
 * View binding of activity_authorization_client (generated form, written by hand).
 */
public final class ActivityAuthorizationClientBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final FrameLayout fragmentContainer;

  private ActivityAuthorizationClientBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton,
      @NonNull ScrollView scrollView,
      @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.scrollView = scrollView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthorizationClientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthorizationClientBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, so the view returned is the layout's own root rather than parent;
    // attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_authorization_client, parent, false);
    if (attachToParent) {
      // attachToParent requires a non-null parent; with null this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthorizationClientBinding bind(@NonNull View view) {
    // A root of any other type fails here with ClassCastException before any lookup.
    LinearLayout rootView = (LinearLayout) view;
    ImageButton backButton = rootView.findViewById(R.id.back_button);
    if (backButton == null) {
      throw missing(rootView, R.id.back_button);
    }
    ScrollView scrollView = rootView.findViewById(R.id.scroll_view);
    if (scrollView == null) {
      throw missing(rootView, R.id.scroll_view);
    }
    FrameLayout fragmentContainer = rootView.findViewById(R.id.fragment_container);
    if (fragmentContainer == null) {
      throw missing(rootView, R.id.fragment_container);
    }
    return new ActivityAuthorizationClientBinding(rootView, backButton, scrollView, fragmentContainer);
  }

  private static NullPointerException missing(View rootView, int id) {
    // Reports the ID's resource name rather than its number, so the message shows which view is
    // absent.
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
