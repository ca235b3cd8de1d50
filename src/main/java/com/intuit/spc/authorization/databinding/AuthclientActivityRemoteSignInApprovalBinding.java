/*
 * Gives typed access to the sixteen child views of the authclient_activity_remote_sign_in_approval
 * layout, whose root is a ScrollView: subtitle, account, location and date texts, a label and a
 * value text for each of IP address, user agent and device name, and a layout, image and progress
 * bar for each of approve and deny. inflate builds the layout unattached and passes the root to
 * bind, which looks up every child in a fixed order and throws on the first one absent, so a
 * returned binding never holds a null view.
 */
package com.intuit.spc.authorization.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.intuit.spc.authorization.R;

/**
 * View binding of authclient_activity_remote_sign_in_approval (generated form, written by hand).
 */
public final class AuthclientActivityRemoteSignInApprovalBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which returns it typed as ScrollView, so callers
   * need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView authclientRemoteSignInApprovalSubtitleTextview;

  @NonNull
  public final TextView authclientRemoteSignInApprovalAccountTextview;

  @NonNull
  public final TextView authclientRemoteSignInApprovalLocationTextview;

  @NonNull
  public final TextView authclientRemoteSignInApprovalDateTextview;

  /**
   * The IP address, user agent and device name rows each have a label view apart from the value
   * view, so a row's label and value can be set or hidden on their own.
   */
  @NonNull
  public final TextView authclientRemoteSignInIpAddressLabel;

  @NonNull
  public final TextView authclientRemoteSignInIpAddressTextview;

  @NonNull
  public final TextView authclientRemoteSignInUserAgentLabel;

  @NonNull
  public final TextView authclientRemoteSignInUserAgentTextview;

  @NonNull
  public final TextView authclientRemoteSignInDeviceNameLabel;

  @NonNull
  public final TextView authclientRemoteSignInDeviceNameTextview;

  /**
   * Approve and deny each come as three separately found views, a container layout, an image and a
   * progress bar, so any one can be changed without touching the other two.
   */
  @NonNull
  public final LinearLayout authclientRemoteSignInApprovalApproveLayout;

  @NonNull
  public final ImageView authclientRemoteSignInApprovalApproveImageview;

  /**
   * Each action has its own ProgressBar, so progress on approve and on deny can be shown apart.
   */
  @NonNull
  public final ProgressBar authclientRemoteSignInApprovalApproveProgressbar;

  @NonNull
  public final LinearLayout authclientRemoteSignInApprovalDenyLayout;

  @NonNull
  public final ImageView authclientRemoteSignInApprovalDenyImageview;

  @NonNull
  public final ProgressBar authclientRemoteSignInApprovalDenyProgressbar;

  /**
   * Private: instances come only from bind, after every argument has passed its null check, so no
   * field needs checking again.
   */
  private AuthclientActivityRemoteSignInApprovalBinding(@NonNull ScrollView rootView,
      @NonNull TextView authclientRemoteSignInApprovalSubtitleTextview,
      @NonNull TextView authclientRemoteSignInApprovalAccountTextview,
      @NonNull TextView authclientRemoteSignInApprovalLocationTextview,
      @NonNull TextView authclientRemoteSignInApprovalDateTextview,
      @NonNull TextView authclientRemoteSignInIpAddressLabel,
      @NonNull TextView authclientRemoteSignInIpAddressTextview,
      @NonNull TextView authclientRemoteSignInUserAgentLabel,
      @NonNull TextView authclientRemoteSignInUserAgentTextview,
      @NonNull TextView authclientRemoteSignInDeviceNameLabel,
      @NonNull TextView authclientRemoteSignInDeviceNameTextview,
      @NonNull LinearLayout authclientRemoteSignInApprovalApproveLayout,
      @NonNull ImageView authclientRemoteSignInApprovalApproveImageview,
      @NonNull ProgressBar authclientRemoteSignInApprovalApproveProgressbar,
      @NonNull LinearLayout authclientRemoteSignInApprovalDenyLayout,
      @NonNull ImageView authclientRemoteSignInApprovalDenyImageview,
      @NonNull ProgressBar authclientRemoteSignInApprovalDenyProgressbar) {
    // Fields are final and set once here, so the binding keeps these exact view instances for its
    // lifetime.
    this.rootView = rootView;
    this.authclientRemoteSignInApprovalSubtitleTextview = authclientRemoteSignInApprovalSubtitleTextview;
    this.authclientRemoteSignInApprovalAccountTextview = authclientRemoteSignInApprovalAccountTextview;
    this.authclientRemoteSignInApprovalLocationTextview = authclientRemoteSignInApprovalLocationTextview;
    this.authclientRemoteSignInApprovalDateTextview = authclientRemoteSignInApprovalDateTextview;
    this.authclientRemoteSignInIpAddressLabel = authclientRemoteSignInIpAddressLabel;
    this.authclientRemoteSignInIpAddressTextview = authclientRemoteSignInIpAddressTextview;
    this.authclientRemoteSignInUserAgentLabel = authclientRemoteSignInUserAgentLabel;
    this.authclientRemoteSignInUserAgentTextview = authclientRemoteSignInUserAgentTextview;
    this.authclientRemoteSignInDeviceNameLabel = authclientRemoteSignInDeviceNameLabel;
    this.authclientRemoteSignInDeviceNameTextview = authclientRemoteSignInDeviceNameTextview;
    this.authclientRemoteSignInApprovalApproveLayout = authclientRemoteSignInApprovalApproveLayout;
    this.authclientRemoteSignInApprovalApproveImageview = authclientRemoteSignInApprovalApproveImageview;
    this.authclientRemoteSignInApprovalApproveProgressbar = authclientRemoteSignInApprovalApproveProgressbar;
    this.authclientRemoteSignInApprovalDenyLayout = authclientRemoteSignInApprovalDenyLayout;
    this.authclientRemoteSignInApprovalDenyImageview = authclientRemoteSignInApprovalDenyImageview;
    this.authclientRemoteSignInApprovalDenyProgressbar = authclientRemoteSignInApprovalDenyProgressbar;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, matching the cast in bind.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from its XML layout_ attributes and
   * is attached nowhere.
   */
  @NonNull
  public static AuthclientActivityRemoteSignInApprovalBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with attachToParent false, so the null parent is never dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthclientActivityRemoteSignInApprovalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's LayoutParams for that parent type, while
    // false keeps the return value the layout root rather than parent.
    View root = inflater.inflate(R.layout.authclient_activity_remote_sign_in_approval, parent, false);
    if (attachToParent) {
      // attachToParent requires a non-null parent; with null this throws NullPointerException.
      parent.addView(root);
    }
    // The root comes from the inflater, so bind's cast to ScrollView holds as long as the layout's
    // root element stays a ScrollView.
    return bind(root);
  }

  @NonNull
  public static AuthclientActivityRemoteSignInApprovalBinding bind(@NonNull View view) {
    // A root of any other type throws ClassCastException here, before any child is looked up.
    ScrollView rootView = (ScrollView) view;
    // findViewById searches the root and all its descendants and returns the first view with the
    // ID; the assignment's implicit cast throws ClassCastException if that view is not a TextView.
    TextView authclientRemoteSignInApprovalSubtitleTextview = rootView.findViewById(R.id.authclient_remote_sign_in_approval_subtitle_textview);
    // bind stops at the first absent view, so later IDs go unchecked and the exception names only
    // that one.
    if (authclientRemoteSignInApprovalSubtitleTextview == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_approval_subtitle_textview);
    }
    TextView authclientRemoteSignInApprovalAccountTextview = rootView.findViewById(R.id.authclient_remote_sign_in_approval_account_textview);
    if (authclientRemoteSignInApprovalAccountTextview == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_approval_account_textview);
    }
    TextView authclientRemoteSignInApprovalLocationTextview = rootView.findViewById(R.id.authclient_remote_sign_in_approval_location_textview);
    if (authclientRemoteSignInApprovalLocationTextview == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_approval_location_textview);
    }
    TextView authclientRemoteSignInApprovalDateTextview = rootView.findViewById(R.id.authclient_remote_sign_in_approval_date_textview);
    if (authclientRemoteSignInApprovalDateTextview == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_approval_date_textview);
    }
    // Label and value of each row are checked apart, so a layout that drops only a label still
    // fails here.
    TextView authclientRemoteSignInIpAddressLabel = rootView.findViewById(R.id.authclient_remote_sign_in_ip_address_label);
    if (authclientRemoteSignInIpAddressLabel == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_ip_address_label);
    }
    TextView authclientRemoteSignInIpAddressTextview = rootView.findViewById(R.id.authclient_remote_sign_in_ip_address_textview);
    if (authclientRemoteSignInIpAddressTextview == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_ip_address_textview);
    }
    TextView authclientRemoteSignInUserAgentLabel = rootView.findViewById(R.id.authclient_remote_sign_in_user_agent_label);
    if (authclientRemoteSignInUserAgentLabel == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_user_agent_label);
    }
    TextView authclientRemoteSignInUserAgentTextview = rootView.findViewById(R.id.authclient_remote_sign_in_user_agent_textview);
    if (authclientRemoteSignInUserAgentTextview == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_user_agent_textview);
    }
    TextView authclientRemoteSignInDeviceNameLabel = rootView.findViewById(R.id.authclient_remote_sign_in_device_name_label);
    if (authclientRemoteSignInDeviceNameLabel == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_device_name_label);
    }
    TextView authclientRemoteSignInDeviceNameTextview = rootView.findViewById(R.id.authclient_remote_sign_in_device_name_textview);
    if (authclientRemoteSignInDeviceNameTextview == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_device_name_textview);
    }
    // The approve group is bound as container, image, progress bar, and the deny group below
    // repeats that order.
    LinearLayout authclientRemoteSignInApprovalApproveLayout = rootView.findViewById(R.id.authclient_remote_sign_in_approval_approve_layout);
    if (authclientRemoteSignInApprovalApproveLayout == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_approval_approve_layout);
    }
    ImageView authclientRemoteSignInApprovalApproveImageview = rootView.findViewById(R.id.authclient_remote_sign_in_approval_approve_imageview);
    if (authclientRemoteSignInApprovalApproveImageview == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_approval_approve_imageview);
    }
    ProgressBar authclientRemoteSignInApprovalApproveProgressbar = rootView.findViewById(R.id.authclient_remote_sign_in_approval_approve_progressbar);
    if (authclientRemoteSignInApprovalApproveProgressbar == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_approval_approve_progressbar);
    }
    LinearLayout authclientRemoteSignInApprovalDenyLayout = rootView.findViewById(R.id.authclient_remote_sign_in_approval_deny_layout);
    if (authclientRemoteSignInApprovalDenyLayout == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_approval_deny_layout);
    }
    ImageView authclientRemoteSignInApprovalDenyImageview = rootView.findViewById(R.id.authclient_remote_sign_in_approval_deny_imageview);
    if (authclientRemoteSignInApprovalDenyImageview == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_approval_deny_imageview);
    }
    // The deny progress bar is the last lookup; reaching the constructor means all sixteen were
    // found.
    ProgressBar authclientRemoteSignInApprovalDenyProgressbar = rootView.findViewById(R.id.authclient_remote_sign_in_approval_deny_progressbar);
    if (authclientRemoteSignInApprovalDenyProgressbar == null) {
      throw missing(rootView, R.id.authclient_remote_sign_in_approval_deny_progressbar);
    }
    // Arguments must follow the constructor's parameter order; ten of them are TextView, so
    // swapping two of those would compile and bind the wrong views.
    return new AuthclientActivityRemoteSignInApprovalBinding(rootView, authclientRemoteSignInApprovalSubtitleTextview, authclientRemoteSignInApprovalAccountTextview, authclientRemoteSignInApprovalLocationTextview, authclientRemoteSignInApprovalDateTextview, authclientRemoteSignInIpAddressLabel, authclientRemoteSignInIpAddressTextview, authclientRemoteSignInUserAgentLabel, authclientRemoteSignInUserAgentTextview, authclientRemoteSignInDeviceNameLabel, authclientRemoteSignInDeviceNameTextview, authclientRemoteSignInApprovalApproveLayout, authclientRemoteSignInApprovalApproveImageview, authclientRemoteSignInApprovalApproveProgressbar, authclientRemoteSignInApprovalDenyLayout, authclientRemoteSignInApprovalDenyImageview, authclientRemoteSignInApprovalDenyProgressbar);
  }

  /**
   * Returns rather than throws, so each call site writes throw missing(...) and the compiler sees
   * the branch end there.
   */
  private static NullPointerException missing(View rootView, int id) {
    // getResourceName gives the ID's full package:type/name form, so the message names the absent
    // view; for an ID that is no resource it throws Resources.NotFoundException instead.
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
