/*
 * Shows the warehouse users of the current company in a sorted list and passes the tapped user's
 * external ID to the host activity. On start it reads users for the realm from the local database
 * and, when none are stored, fetches them from the server with a GET request. The reply arrives in
 * onResponseUsers, which replaces and sorts the list, stores it together with the user-tag
 * response header, and redraws the rows; errors are routed to dialogs. Whether the device-unpair
 * dialog was showing is saved across recreation so that onStart can show it again.
 */
package com.intuit.qbes.mobilescanner;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.intuit.coreui.utils.DividerItemDecoration;
import com.intuit.qbes.mobilescanner.Dialogs.OutOfMemoryAPPExitDialog;
import com.intuit.qbes.mobilescanner.Dialogs.ServiceErrorDialogTypes;
import com.intuit.qbes.mobilescanner.Dialogs.ServiceErrorDialogs;
import com.intuit.qbes.mobilescanner.Errors.DeviceUnAuthorizedException;
import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;
import com.intuit.qbes.mobilescanner.model.WareHouseUser;
import com.intuit.qbes.mobilescanner.networking.NetworkHeaders;
import com.intuit.qbes.mobilescanner.networking.URLBuilderHelper;
import com.intuit.qbes.mobilescanner.networking.UserSyncHandler;
import com.intuit.qbes.mobilescanner.networking.VolleyRequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserListFragment extends BaseFragment implements View.OnClickListener, UserSyncHandler.Callback,
    ServiceErrorDialogs.ServiceErrorDialogsCallbacks {
  private String TAG = UserListFragment.class.getSimpleName();
  private UserListAdapter mAdapter = null;
  private RecyclerView mRecyclerView = null;
  /**
   * Backing list for the adapter: replaced by a successful sync, set to null by the empty state,
   * and sorted in place.
   */
  private List<WareHouseUser> mWareHouseUsers = new ArrayList<>();
  /**
   * Host activity set in onAttach and cleared in onDetach; while it is null, taps on a user are
   * ignored.
   */
  private Callbacks mCallback = null;
  private static final String UNPAIR_DIALOG_SHOWN = "UnpairDialog";
  /**
   * True only between a recreation (non-null saved state in onCreate) and the next onStart, which
   * uses it to restore a dialog once.
   */
  private boolean mFragmentStored = false;
  /**
   * Set when the unpair dialog is shown and cleared when the user answers it; saved under
   * UNPAIR_DIALOG_SHOWN.
   */
  private boolean mUnpairDialogThrown = false;
  private ErrorAndWarningHandler errorAndWarningHandler = null;
  private VolleyRequestBuilder volleyRequestBuilder = new VolleyRequestBuilder();
  private TextView mNoWareHouseUser;
  private Button mSelectUserText;
  private View mHorizzontalDivider;
  /**
   * Kept so the sync response, empty-URL and exception paths can all dismiss the same dialog.
   */
  private Dialog mSyncProgressDialog;
  private Typeface mLightFont;
  private Typeface mBoldFont;

  public interface Callbacks {
    void onUserSelected(long extId);
  }

  public static UserListFragment newInstance() {
    Bundle args = new Bundle();
    UserListFragment fragment = new UserListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Makes sure the database handler exists before anything below reads from it.
    if (!initialize())
      return;

    // A non-null bundle means the fragment is being recreated, so the saved unpair flag is read
    // back and onStart is told to restore the dialog.
    if (savedInstanceState != null) {
      mFragmentStored = true;
      mUnpairDialogThrown = savedInstanceState.getBoolean(UNPAIR_DIALOG_SHOWN);
    }

    // Without this call onCreateOptionsMenu is not invoked, and the refresh item would never
    // appear.
    setHasOptionsMenu(true);
  }

  @Override
  public void onResume(){
    super.onResume();
    if(!initialize())
      return;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Dropping the host reference keeps row taps from calling into a detached activity.
    mCallback = null;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The inflated menu supplies the refresh_task item that onOptionsItemSelected turns into a
    // sync.
    inflater.inflate(R.menu.menu_list_picklist, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_users, container, false);
    mNoWareHouseUser = (TextView)view.findViewById(R.id.no_user);
    mSelectUserText = (Button)view.findViewById(R.id.Select_user);
    mHorizzontalDivider = (View)view.findViewById(R.id.horizontaldivider);
    mLightFont = FontManager.getLightFont(getContext());
    mBoldFont = FontManager.getBoldFont(getContext());
    mSelectUserText.setTypeface(mLightFont);
    // The RecyclerView is configured here but receives its adapter only in onStart.
    setUpRecycleView(view);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();

    if (!initialize())
      return;

    // A false result sends the user to the main activity and an unauthorized device to pairing; in
    // both cases the rest of onStart still runs.
    try {
      if (!fetchCompanyDetails())
        gotoMainActivity();
    } catch (DeviceUnAuthorizedException e) {
      throwDevicePairing();
    }
    // The title is the company name; any exception while setting it or applying the toolbar font
    // is swallowed, so the list still loads.
    SpannableStringBuilder SS = new SpannableStringBuilder(companyFileDetails.getCompanyName());
    try {
      getActivity().setTitle(SS);
      Utilities.applyFontForToolbarTitle(getActivity(),mLightFont);
    }catch (Exception ex){

    }
    // Stored users for the current realm are shown first; the server is contacted here only when
    // the store has none.
    mWareHouseUsers = db.getAllWareHouseUsers(realmID);

    // Volley delivers the reply later, so the empty state below is shown now and replaced by
    // onResponseUsers if users come back.
    if(mWareHouseUsers == null || mWareHouseUsers.size() == 0)
      syncUser();

    // The adapter is kept across restarts and reads mWareHouseUsers on every bind, so no list is
    // passed to it.
    if (mAdapter == null)
      mAdapter = new UserListAdapter();
    mRecyclerView.setAdapter(mAdapter);

    if(mWareHouseUsers == null || mWareHouseUsers.size() == 0){
      showNullStateForNoUsers();
    }
    else{
      sortWareHouseUserList();
    }

    // Clearing the flag before restoring means later onStart calls do not show the unpair dialog
    // again.
    if (mFragmentStored) {
      mFragmentStored = false;
      checkForAnyDialogToRestore();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.refresh_task:
        syncUser();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onClick(View v) {
    // Only a view with the refresh_task ID starts a sync; any other click is ignored.
    if (v.getId() == R.id.refresh_task) {
      syncUser();
    }
  }

  /**
   * Row holder in which only the name text is clickable; a tap sends the bound user's external ID
   * to the host.
   */
  private class UserListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView mWareHouseUserName;
    private WareHouseUser mWareHouseUser;

    public UserListHolder(View itemView) {
      super(itemView);
      mWareHouseUserName = (TextView)itemView.findViewById(R.id.user_name);
      mWareHouseUserName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // mWareHouseUser is set by bindUsername, which onBindViewHolder calls before the row is
      // shown.
      if(mCallback != null)
        mCallback.onUserSelected(mWareHouseUser.getExtId());
    }

    public void bindUsername(WareHouseUser wareHouseUser) {
      mWareHouseUser = wareHouseUser;
      mWareHouseUserName.setText(wareHouseUser.getName());
      mWareHouseUserName.setTypeface(mBoldFont);
    }
  }

  private class UserListAdapter extends RecyclerView.Adapter<UserListHolder> {
    @Override
    public UserListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.user_name_format, parent, false);
      return new UserListHolder(view);
    }

    @Override
    public void onBindViewHolder(UserListHolder holder, int position) {
      // position stays below getItemCount, which is 0 for a null list, so get is never called on a
      // null list.
      WareHouseUser user = mWareHouseUsers.get(position);
      holder.bindUsername(user);
    }

    @Override
    public int getItemCount() {
      return mWareHouseUsers != null ? mWareHouseUsers.size() : 0;
    }

    /**
     * Redraws every row, because a sync replaces the whole list object rather than changing items.
     */
    public void updateUserView() {
      notifyDataSetChanged();
    }
  }

  public void setUpRecycleView(View view) {
    mRecyclerView = (RecyclerView)view.findViewById(R.id.user_listView);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecyclerView.setHasFixedSize(true);
    DividerItemDecoration dividerItemDecoration = new
        DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
    mRecyclerView.addItemDecoration(dividerItemDecoration);
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement Callbacks, otherwise this cast throws ClassCastException on attach.
    mCallback = (Callbacks)context;
  }

  public void syncUser() {

    try {
      if (fetchCompanyDetails()) {
        // The dialog stays up until onResponseUsers, the empty URL path or the exception path
        // below dismisses it.
        mSyncProgressDialog = showProgressDialog(getString(R.string.sync_user));
        requestAndRegisterWithVolleyForResponse();
      }else {
        gotoMainActivity();
      }

    } catch (DeviceUnAuthorizedException e) {
      // Reports the unauthorized device to APM logging, closes any sync dialog, then moves to
      // device pairing.
      APMLogger.getInstance().reportException(null, e);
      dismissSyncDialog();
      throwDevicePairing();
    }
  }

  public void checkForAnyDialogToRestore() {
    if (mUnpairDialogThrown) {
      // Shows the unpair dialog again through the normal error path, which sets the flag again.
      handleErrorMessage(PrcErrorMessage.ERROR_DEVICE_NOTAUTHORIZED);
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the unpair flag is saved; the other error dialogs are not restored after recreation.
    outState.putBoolean(UNPAIR_DIALOG_SHOWN, mUnpairDialogThrown);
  }

  @Override public void onResponseUsers(PrcErrorMessage prcErrorMessage, Map<String, String> headers,
      List<WareHouseUser> users) {
    // Dismissed first, so every outcome, errors included, closes the progress dialog.
    dismissSyncDialog();
    if (prcErrorMessage != null) {
      handleErrorMessage(prcErrorMessage);
    } else if (users != null && users.size() > 0) {
      mWareHouseUsers = users;
        mRecyclerView.setVisibility(View.VISIBLE);
        mNoWareHouseUser.setVisibility(View.INVISIBLE);
        mSelectUserText.setVisibility(View.VISIBLE);
        mHorizzontalDivider.setVisibility(View.VISIBLE);
      sortWareHouseUserList();
      // userTag stays null when the reply has no headers or lacks the user-tag header, and is
      // passed on as null.
      String userTag = null;
      if (headers != null && headers.size() > 0) {
        userTag = headers.get(NetworkHeaders.USERTAG_HEADER);
      }
      // Stores the sorted list for the current company before the adapter redraws it.
      deleteAndUpdateWarehouseUsersInDb(userTag);
      mAdapter.updateUserView();
    }
  }

  public void handleErrorMessage(PrcErrorMessage prcErrorMessage) {
    ServiceErrorDialogs serviceErrorDialogs = new ServiceErrorDialogs(getContext(), this);
    // Only these four error values lead to a dialog; any other value is ignored.
    if ((prcErrorMessage == PrcErrorMessage.NO_INTERNET)) {
      serviceErrorDialogs.dialogType(ServiceErrorDialogTypes.NO_INTERNET)
          .showErrorDialog(getString(R.string.ConErrorMsg1));
    }
    else if((prcErrorMessage == PrcErrorMessage.SERVER_ISSUE)){
      serviceErrorDialogs.dialogType(ServiceErrorDialogTypes.SERVER_ERROR).showErrorDialog(getString(R.string.serverIssue));
    }
    else if ((prcErrorMessage == PrcErrorMessage.ERROR_DEVICE_NOTAUTHORIZED)) {
      // The flag is set before showing, so onSaveInstanceState can carry the dialog across
      // recreation.
      mUnpairDialogThrown = true;
      serviceErrorDialogs.dialogType(ServiceErrorDialogTypes.UNAUTHORIZED)
          .showErrorDialog(getString(R.string.unpairDevice));
    }
    else if (prcErrorMessage == PrcErrorMessage.OUT_OF_MEMORY_ERROR) {
      // If building the exit dialog itself runs out of memory, the process exits with status 0
      // instead.
      try {
        (new OutOfMemoryAPPExitDialog()).showDialogInUIThread(getContext());
      } catch (OutOfMemoryError e) {
        System.exit(0);
      }
    }
  }

  @Override public void onDeviceUnPairDialogUserResponse() {
    // Cleared first, so a later save does not restore the dialog once pairing has started.
    mUnpairDialogThrown = false;
    throwDevicePairing();
  }

  @Override public void onStaleDataDialogUserResponse() {

  }

  public void requestAndRegisterWithVolleyForResponse() {
    UserSyncHandler userSyncHandler = new UserSyncHandler(this);
    // The URL is built from the realm ID in the database details, not from companyFileDetails.
    String URLForUser = URLBuilderHelper.constructURLForUser(db.getDetails().getRealmID());
    Map<String, String> requestHeader = new HashMap<>();
    try {
      if (fetchCompanyDetails()){
        requestHeader.put(NetworkHeaders.EXT_DEVICEID, companyFileDetails.getDeviceGUID());

    }
    else {
        gotoMainActivity();
      }
    }
    catch (DeviceUnAuthorizedException e) {
      APMLogger.getInstance().reportException(null, e);
      throwDevicePairing();
    }
    // An empty URL sends no request, so the dialog opened by syncUser is closed here; otherwise
    // the reply reaches onResponseUsers through the UserSyncHandler built with this fragment as
    // its Callback.
    if (!TextUtils.isEmpty(URLForUser)) {
      volleyRequestBuilder.method(Request.Method.GET)
          .url(URLForUser).bodyContentType(getContext().getString(R.string.auth_config_content_type_json))
          .requestHeader(Utilities.getRequestHeader(companyFileDetails))
          .requestTag("FETCHUSER")
          .encodingToUse(getContext().getString(R.string.auth_config_encoding_to_use))
          .callback(userSyncHandler)
          .build()
          .startRequest();
    } else {
      dismissSyncDialog();
    }
  }

  private void showNullStateForNoUsers() {
    // A null list makes getItemCount return 0, so the hidden RecyclerView draws no rows.
    mWareHouseUsers = null;
    mRecyclerView.setVisibility(View.INVISIBLE);
    mNoWareHouseUser.setVisibility(View.VISIBLE);
    mSelectUserText.setVisibility(View.INVISIBLE);
    mHorizzontalDivider.setVisibility(View.INVISIBLE);
    // Loads the light font here if it has not been loaded yet.
    if(mLightFont == null)
      {
      mLightFont = FontManager.getLightFont(getContext());
      }
    mNoWareHouseUser.setTypeface(mLightFont);
  }

  private boolean initialize() {
    // Creates the database handler on the first call and reuses it after that.
    if (db == null) {
      db = new DatabaseHandler(getContext());
    }
    return (db != null);
  }

  private void dismissSyncDialog() {
    dismissProgressDialog(mSyncProgressDialog);
  }
  private void deleteAndUpdateWarehouseUsersInDb(String warehouseUserTag) {
    try {
      // Writes only when the handler exists and the company details check passes; an unauthorized
      // device goes to pairing and nothing is written.
      if(initialize() && fetchCompanyDetails()) {
          WareHouseUser.updateUsersForCompanyFile(mWareHouseUsers, companyFileDetails.getRealmID(), getContext(),
              warehouseUserTag);
      }
    } catch (DeviceUnAuthorizedException e) {
      throwDevicePairing();
    }
  }

  private void sortWareHouseUserList(){
    // Sorts in place by WareHouseUser's natural ordering; a null or empty list is left alone.
    if(mWareHouseUsers != null && mWareHouseUsers.size() > 0)
      Collections.sort(mWareHouseUsers);
  }

}
