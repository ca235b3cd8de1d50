/*
 * Runs the app's main screen: a navigation drawer built from an expandable list, a content frame
 * that shows one fragment at a time, and a header that reflects the sign-in state. onCreate picks
 * the first menu id from intent extras, saved state or a default. It may hand off to realm
 * selection before any layout exists, or else it builds the menu, applies the pairing state to the
 * Warehouse children and presents that menu's fragment. Afterwards, drawer clicks, home cards and
 * back-stack changes all go through mSelectedMenuId and presentFragmentForMenu, which keeps the
 * highlighted item matched to the fragment on screen. The start-up path also runs the update
 * checks and the version metrics.
 */
package com.intuit.qbes.mobilescanner;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.intuit.qbes.mobilescanner.Auth.AuthHelper;
import com.intuit.qbes.mobilescanner.Font.CustomTypefaceSpan;
import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.WebViews.LicenseWebView;
import com.intuit.qbes.mobilescanner.analytics.AnalyticsUtil;
import com.intuit.qbes.mobilescanner.barcode.DeviceManager;
import com.intuit.qbes.mobilescanner.dis.DeviceId;
import com.intuit.qbes.mobilescanner.logging.APMLogLevel;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.menu.CustomMenu;
import com.intuit.qbes.mobilescanner.menu.DrawerMenu;
import com.intuit.qbes.mobilescanner.menu.ExpandableListMenuAdapter;
import com.intuit.qbes.mobilescanner.model.CompanyFileDetails;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.networking.DownloadApp;
import com.intuit.qbes.mobilescanner.networking.Foreground;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthUserService;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthUtil;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LaunchLoginFragment;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LaunchLoginFragmentBill;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LaunchLoginFragmentDocument;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LoginListener;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LogoutListener;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.SignUpListener;
import com.intuit.qbes.mobilescanner.snapnstore.realm.CategoryConstant;
import com.intuit.qbes.mobilescanner.snapnstore.realm.HomeFragment;
import com.intuit.qbes.mobilescanner.snapnstore.realm.NoRealmSelectionActivity;
import com.intuit.qbes.mobilescanner.snapnstore.realm.RealmSelectionActivity;
import com.intuit.qbes.mobilescanner.snapnstore.realm.WorkflowConstant;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.PreLoginSnapFragment;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.PreLoginSnapFragmentBill;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.PreLoginSnapFragmentDocument;
import com.qualtrics.digital.Qualtrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragments, the drawer, the sign-in flows and the foreground tracker call back into this activity
 * through the interfaces listed here. That makes it the single owner of the selected menu id and
 * of the drawer state.
 */
public class PRCMainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, LogoutListener,TaskSelectionFragment.Callbacks,
        HomeFragment.Callbacks, Foreground.Listener, UserListFragment.Callbacks, FragmentManager.OnBackStackChangedListener, AboutFragment.Callbacks,
        NavigationView.OnNavigationItemSelectedListener, LoginListener, SignUpListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    public static final int REQUEST_DETAIL_PICKLIST = 1;
    /**
     * Intent extra key that onCreate reads only when the chosen start menu is Warehouse; it
     * replaces that id with a concrete menu id and falls back to SelectUser when absent.
     */
    public static final String LAUNCH_LIST_PICKLIST = "com.intuit.qbes.mobilescanner.ListPickList";
    private DatabaseHandler db;
    /**
     * Bundle key under which onSaveInstanceState stores mSelectedMenuId, so a recreated activity
     * reopens the same screen.
     */
    private static final String SELECTED_MENU_ID = "com.intuit.qbes.mobilescanner.SelectedMenu";
    private Typeface mBoldFont;
    private DeviceManager mDevice = null;

    private DrawerLayout mDrawer;
    private Toolbar mToolbar;
    /**
     * DrawerMenu value of the screen being shown, or -1 after onBackStackChanged meets a fragment
     * with no menu. The back-key handlers compare it with Home and SelectUser.
     */
    private int mSelectedMenuId;
    private NavigationView mNavigationView;
    /**
     * Kept between calls. presentFragmentForMenu assigns it only in some branches, so a branch
     * that assigns nothing (Help, Settings, a realm-selection redirect) hands presentFragment the
     * class chosen last time.
     */
    private Class fragmentClass = null;
    private DownloadApp mDownload = new DownloadApp();
    private FontManager mFontTypeface = new FontManager();
    private boolean hasWritePermission = false;
    private TextView mEmailId,mCompanyName;
    private Button mSignInHeader;
    int spanFlag = Spannable.SPAN_INCLUSIVE_INCLUSIVE;
    /**
     * Top-level groups in the fixed order Home, Snap, Warehouse, Settings, Help; the adapter turns
     * menu ids into positions in this list.
     */
    List<CustomMenu> menuList = new ArrayList<>();
    /**
     * Children for each group, or null for a group without them. The Warehouse list is indexed
     * positionally as 0 Get Started, 1 My Tasks, 2 Select User by every method that shows, hides
     * or relabels those items.
     */
    HashMap<CustomMenu, List<CustomMenu>> subMenuList = new HashMap<>();
    ExpandableListMenuAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    private Typeface mLightFont;
    private CompanyFileDetails companyFileDetails;
    AuthUtil authutil = new AuthUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AuthHelper authHelper = new AuthHelper();
        authHelper.requestAccessToken(null);
        db = new DatabaseHandler(getApplicationContext());
        APMLogger.getInstance().addCustomDataToReports(getString(R.string.apm_data_device_tag_key), deviceTag());
        // Runs the update checks before any layout work; performUpgradeActivities may start the
        // installer and finish this activity, or show a dialog that blocks until OK.
        performUpgradeActivities();

        // A device counts as paired when the database holds company file details. Only then is a
        // scanner device obtained, so mDevice stays null otherwise and the background and destroy
        // handlers check for that.
        if (!deviceIsNotPaired()) {
            mDevice = DeviceManager.getDevice(getApplicationContext());
        }

        // Lets onBackStackChanged re-highlight the drawer item whenever a fragment is pushed or
        // popped.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        if(mLightFont==null)
        {
            mLightFont = FontManager.getLightFont(getApplicationContext());
        }

        if(mBoldFont== null)
        {
            mBoldFont =  FontManager.getBoldFont(getApplicationContext());
        }

        // The listener is registered on the "ReceiptCaptureData" file only;
        // onSharedPreferenceChanged uses it to refresh the company name in the header.
        SharedPreferences preferences = getSharedPreferences("ReceiptCaptureData", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);

        if(authutil.isOIISignedIn()) {
            AuthUserService.getUserInfoFromIUSServer();
        }

        // Start menu precedence: the pairing extra wins, then the OII login or snap-page extras,
        // then saved state, then Home. For example, showSnapPage=true with attachmentDocType equal
        // to the Bill workflow value selects UploadBill, and a doc type matching none of the three
        // workflows falls back to RecieptSnap.
        Boolean pairing = getIntent().getBooleanExtra("pairing", false);
        Boolean showOiiLogin = getIntent().getBooleanExtra("showOIILogin",false);
        Boolean showSnapPage = getIntent().getBooleanExtra("showSnapPage",false);

        if(pairing == true){
            mSelectedMenuId = DrawerMenu.SelectUser.value;
        }
        else if((showOiiLogin || showSnapPage) ) {

            if (DocServiceConstants.attachmentDocType == WorkflowConstant.Receipt_workflow.value) {
                mSelectedMenuId = DrawerMenu.RecieptSnap.value;
            } else if (DocServiceConstants.attachmentDocType == WorkflowConstant.Bill_workflow.value) {
                mSelectedMenuId = DrawerMenu.UploadBill.value;
            } else if (DocServiceConstants.attachmentDocType == WorkflowConstant.Document_workflow.value) {
                mSelectedMenuId = DrawerMenu.Document.value;
            } else {
                mSelectedMenuId = DrawerMenu.RecieptSnap.value;
            }
        }

        else if (savedInstanceState != null) {
                 mSelectedMenuId = savedInstanceState.getInt(SELECTED_MENU_ID);
        }

        else {
                 mSelectedMenuId = DrawerMenu.Home.value;
            }


        // For Warehouse the intent extra decides the concrete screen. Otherwise a user who is
        // signed in without a chosen company and who lands on a snap menu is redirected to realm
        // selection first.
        if (mSelectedMenuId == DrawerMenu.Warehouse.value && getIntent()!=null) {

            mSelectedMenuId = getIntent().getIntExtra(LAUNCH_LIST_PICKLIST,DrawerMenu.SelectUser.value);
        }
        else if(authutil.isOIISignedIn() && !authutil.isOIICompanySelected()) {
            // Stays empty for every menu that isn't one of the three snap items, so those menus
            // skip the redirect and continue into normal setup. For example, UploadBill sets the
            // Bill workflow and the source "bill".
            String source = "";

            if(mSelectedMenuId == DrawerMenu.RecieptSnap.value) {
                DocServiceConstants.attachmentDocType = WorkflowConstant.Receipt_workflow.value;
                source = "receipt";
            }
            else if(mSelectedMenuId == DrawerMenu.UploadBill.value) {
                DocServiceConstants.attachmentDocType = WorkflowConstant.Bill_workflow.value;
                source = "bill";
            }
            else if(mSelectedMenuId == DrawerMenu.Document.value) {
                DocServiceConstants.attachmentDocType = WorkflowConstant.Document_workflow.value;
                source = "document";
            }
            if(!source.isEmpty()) {
                Intent toRealmSelection = new Intent(PRCMainActivity.this, RealmSelectionActivity.class);
                toRealmSelection.putExtra("source", source);
                startActivity(toRealmSelection);
                // Returning here skips setContentView, so this instance never builds its drawer,
                // toggle or adapter; the null check in onPostCreate relies on this.
                return;
            }
        }

        // Must run before any findViewById below, since every view lookup depends on this layout.
        setContentView(R.layout.activity_main);


        // Set a Toolbar to replace the ActionBar.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setTitle(getString(R.string.main_activity_label)); // Set the title on the toolbar used as action bar



        // Initialize listener and adapter

        expandableListView = (ExpandableListView)findViewById(R.id.expandableListView);

        // prepareMenuData must fill menuList and subMenuList before the adapter wraps them. The
        // fill methods and setSelectedMenuItems later resolve positions through that adapter.
        prepareMenuData(); //Menu List initialization method
        populateExpandableList(); //Expandable Menu List population to adapter method

        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnChildClickListener(this);

        // Find our drawer view

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.nvView);
        setupDrawerContent(mNavigationView);
        // The toggle is stored in the field so onPostCreate, onOptionsItemSelected and
        // onConfigurationChanged can reach it; it links the toolbar's navigation button to the
        // drawer.
        mDrawerToggle = setupDrawerToggle();
        mDrawer.addDrawerListener(mDrawerToggle); // Add toggle listener on drawer
        setupNavigationHeader();

        // Registers for app-wide foreground and background changes, which arrive in
        // onBecameBackground and onBecameForeground.
        Foreground.init(getApplication()).addListener(this);
        SyncUtils.CreateSyncAccount(getApplicationContext());
        // This cached copy is what presentFragmentForMenu and onClickOfCard read for the Warehouse
        // routing. getWarehouseCompanyName and getWarehouseUserName also reload it as a side
        // effect.
        companyFileDetails = db.getDetails();

        //NavigationView - reset Menu items based on device pairing state
        if (companyFileDetails != null) {
            // Paired devices show My Tasks and Select User. A selected user id of 0 then hides My
            // Tasks as well, leaving only Select User; unpaired devices show only Get Started.
            fillNavigationMenuWhenCompanyConnected();
            APMLogger.getInstance().addCustomDataToReports(getString(R.string.CompanyId), companyFileDetails.getRealmID());
            if(companyFileDetails.getSelectedUserId()==0)
                fillNavigationMenuWhenNoUserSelected();
        } else {
            fillNavigationMenuWhenNoCompanyConnected();
            APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "Company File name is not found,so start the device pairing", null);
        }


        // Presents the fragment for the chosen id first, then highlights it.
        // presentFragmentForMenu also reassigns mSelectedMenuId, which setSelectedMenuItems reads.
        selectDrawerItem(mSelectedMenuId);
        setSelectedMenuItems();

        // Records version metrics once per launch; see logToAppDynamicsServer for the first-launch
        // and upgrade keys.
        logToAppDynamicsServer();

        Qualtrics mQualtrics = Qualtrics.instance();
        mQualtrics.initialize ("YOUR_BRAND_ID","YOUR_PROJECT_ID", "YOUR_INTERCEPT_ID",this);

    }

    /**
     * Builds the five groups in order, each with its child list or a null entry. The Snap group is
     * flagged hidden when Utilities.isInstalledInCA returns true. Reads the database through
     * getWarehouseCompanyName and getWarehouseUserName, so db must already be set.
     */
    private void prepareMenuData() {

        CustomMenu menuItem_Home = new CustomMenu(getString(R.string.title_home), true, false); // Top Level Home
        menuList.add(menuItem_Home);
        if(menuItem_Home.hasChildren){} else { subMenuList.put(menuItem_Home,null);} // Top Level Home - No Submenu

        CustomMenu menuItem_Snap = new CustomMenu(getString(R.string.receipts_snap_subtitle1),true,true);
        menuList.add(menuItem_Snap);
        menuItem_Snap.isHidden = Utilities.isInstalledInCA(getApplicationContext());

        List<CustomMenu> childList_Snap = new ArrayList<>();
        CustomMenu subItem_Receipt = new CustomMenu(getString(R.string.receipt_name), false, false);    //Receipt
        childList_Snap.add(subItem_Receipt);
        CustomMenu subItem_Bill = new CustomMenu(getString(R.string.bill_name), false, false);          //Bill
        childList_Snap.add(subItem_Bill);

        CustomMenu subItem_Document = new CustomMenu(getString(R.string.document_name_caps), false, false); //Document
        childList_Snap.add(subItem_Document);

        if(menuItem_Snap.hasChildren){ subMenuList.put(menuItem_Snap,childList_Snap)      ; }  // MenuItem - Snap Sub Menu

        // The second string is taken from the database now; for the Select User child,
        // onUserSelected later overwrites the same kind of value through subText when a user is
        // picked.
        CustomMenu menuItem_Warehouse = new CustomMenu(getString(R.string.title_warehouse), getWarehouseCompanyName(), true, true);
        menuList.add(menuItem_Warehouse);
        List<CustomMenu> childList_Warehouse = new ArrayList<>();
        CustomMenu subItem_GetStarted = new CustomMenu(getString(R.string.title_activate), false, false);    //Get Started
        childList_Warehouse.add(subItem_GetStarted);
        CustomMenu subItem_MyTasks = new CustomMenu(getString(R.string.title_mytasks), false, false);        //My Tasks
        childList_Warehouse.add(subItem_MyTasks);
        CustomMenu subItem_SelectUser = new CustomMenu(getString(R.string.title_select_user), getWarehouseUserName(), false, false); //Select User
        childList_Warehouse.add(subItem_SelectUser);
        if(menuItem_Warehouse.hasChildren){ subMenuList.put(menuItem_Warehouse,childList_Warehouse);   }  // MenuItem - Warehouse Sub Menu

        CustomMenu menuItem_Settings = new CustomMenu(getString(R.string.title_settings), true, false);
        menuList.add(menuItem_Settings);
        if(menuItem_Settings.hasChildren){} else { subMenuList.put(menuItem_Settings,null);}  // Top Level Settings - No Submenu

        CustomMenu menuItem_Help = new CustomMenu(getString(R.string.title_help), true, false);
        menuList.add(menuItem_Help);
        if(menuItem_Help.hasChildren){} else { subMenuList.put(menuItem_Help,null);}  // Top Level Help - No Submenu

    }

    private void populateExpandableList() {
        expandableListAdapter = new ExpandableListMenuAdapter(this,menuList,subMenuList);
        expandableListView.setAdapter(expandableListAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onCreate reads this value back only when the intent carries none of the pairing or snap
        // extras.
        outState.putInt(SELECTED_MENU_ID, mSelectedMenuId);
    }


    @Override
    public void onBecameBackground() {
        AnalyticsUtil.Track("SESSION_INACTIVE");
        // Releases the scanner each time the whole app goes to the background; the foreground
        // callback below does nothing.
        if(mDevice!=null){
            mDevice.freeDeviceResource();
        }
    }

    @Override
    protected void onDestroy() {
        AnalyticsUtil.Track("SESSION_ENDED");
        super.onDestroy();
        if(mDevice!=null){
            mDevice.freeDeviceResource();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume so sign-in or company changes made in other activities, such as
        // realm selection, show in the header.
        setupNavigationHeader();

        if(mNavigationView!=null) {
            mNavigationView.setBackground(new ColorDrawable(Color.parseColor("#393a3d")));
        }
    }

    // Toggle Drawer on Menu Button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the toolbar's navigation button and opens or closes the
        // drawer; every other item goes to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.

        if(mDrawerToggle!=null){
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);

    }

    @Override
    public void onUserSelected(long userId) {

        // db is normally set in onCreate; it is rebuilt here if missing, since this callback
        // writes to it.
        if(db==null) {
            db = new DatabaseHandler(getApplicationContext());
        }

        CompanyFileDetails companyFileDetails = db.getDetails();
        if(companyFileDetails!=null) {
            // Persists the chosen user on the stored company details. A value of 0 elsewhere in
            // this activity means no user is selected.
            companyFileDetails.setSelectedUserId(userId);
            db.addCompanyFileDetails(companyFileDetails);
            setupNavigationHeaderWhenUserSelected();

            // Show the selected user's name under the Select User item
            int warehouseGroupPosition = expandableListAdapter.getGroupPositionFromMenuId(DrawerMenu.Warehouse.value);
            // Index 2 of the Warehouse children is Select User. getWarehouseUserName also reloads
            // the companyFileDetails field, so later Warehouse routing sees the new user id rather
            // than 0.
            CustomMenu mSelectUserChild = subMenuList.get(menuList.get(warehouseGroupPosition)).get(2);
            mSelectUserChild.subText = getWarehouseUserName();
            // After a user is picked the screen moves straight to My Tasks; the adapter is
            // refreshed last so the new label and visibility are drawn together.
            mSelectedMenuId = DrawerMenu.MyTasks.value;
            presentFragmentForMenu(mSelectedMenuId);
            expandableListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClickOfTask(TASKTYPE taskType) {
        Intent intent = new Intent(this, TaskActivity.class);
        // The task is passed as its code rather than the enum, under the key TaskActivity reads.
        intent.putExtra("com.intuit.qbes.mobilescanner.tasktype", taskType.getCode());
        startActivity(intent);
    }
    public void presentFragment(Class fragmentClass) {
        if(fragmentClass==null){
            return;
        }
        // The canonical class name doubles as the fragment tag, so one screen type has one tag. A
        // back-stack copy found by that tag and not resumed is reused instead of built again.
        String tag = fragmentClass.getCanonicalName();
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // The screen already shown is made anew, as replacing it by itself would not start it
        // again (My Tasks reads its counts when it starts).
        if (fragment == null || fragment.isResumed()){
            try {
                fragment =  (Fragment) fragmentClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.flContent, fragment,tag);
        // Every screen except the user list goes onto the back stack. Back from the user list
        // therefore cannot return to it, and onKeyDown finishes the activity there instead.
        if(fragmentClass != UserListFragment.class) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
        // The tag is also recorded as an APM breadcrumb, so crash reports show the order of
        // screens visited.
        APMLogger.getInstance().addBreadcrumbToReports(tag);
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a push or pop the fragment now in the content frame decides which drawer item is
        // highlighted.
        Fragment fragment = fragmentManager.findFragmentById(R.id.flContent);


        // Set menu selected after the back stack modifications
        uncheckAllNVMenuItems();
        if(fragment!=null) {
            mSelectedMenuId = menuIdFromFragment(fragment);
            // Fragments without a drawer entry, such as the license web view, leave every item
            // unchecked and mSelectedMenuId at -1.
            if(mSelectedMenuId == -1){
                return;
            }
            setSelectedMenuItems();
        }
    }

    private void setSelectedMenuItems() {

        // Leaf groups are marked directly. Parent groups are expanded first so their child row
        // exists, and that child is then marked and checked.
        int positionInGroup = expandableListAdapter.getGroupPositionFromMenuId(mSelectedMenuId);
        expandableListView.setSelectedGroup(positionInGroup);


        if (expandableListAdapter.getChildrenCount(positionInGroup) == 0) {
            expandableListAdapter.setSelectedMenu(positionInGroup);
        } else {

            if(!expandableListView.isGroupExpanded(positionInGroup)){
                expandableListView.expandGroup(positionInGroup);
            }
            int positionInSubGroup = expandableListAdapter.getChildPositionFromMenuId(mSelectedMenuId);
            expandableListAdapter.setSelectedSubMenu(positionInGroup, positionInSubGroup);

            // setItemChecked works on flat list positions, which count group rows and visible
            // child rows alike. For example, with Home and an expanded Snap group of three
            // children ahead of it, Warehouse child 1 is position 7: 0 Home, 1 Snap, 2 to 4 its
            // children, 5 Warehouse, 6 child 0.
            long packed = ExpandableListView.getPackedPositionForChild(positionInGroup,positionInSubGroup);
            int childIndex = expandableListView.getFlatListPosition(packed);
            expandableListView.setItemChecked(childIndex, true);
        }

        expandableListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open drawer and is consumed. With the drawer already closed on
            // the user list, which was never added to the back stack, the activity finishes.
            boolean drawerClosed = closeDrawer();
            if (!drawerClosed && mSelectedMenuId == DrawerMenu.SelectUser.value) {
                finish();
            }
            if (drawerClosed) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    // Handle DrawerMenu item selection
    private void setupDrawerContent(NavigationView navigationView) {
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returns false for every item, so the NavigationView's own menu never selects anything;
        // navigation runs through the expandable list's click handlers.
        return false;
    }


    private ActionBarDrawerToggle mDrawerToggle;

    private ActionBarDrawerToggle setupDrawerToggle() {
        // The two string resources are the accessibility descriptions for the open and close
        // states of the drawer button.
        return new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.drawer_open, R.string.drawer_close);
    }

    private void selectDrawerItem(int id) {
        presentFragmentForMenu(id);
        // Drawers are closed after the fragment transaction is committed, so a selection always
        // ends with the drawer shut.
        mDrawer.closeDrawers();
    }

    private void presentFragmentForMenu(int id) {
        // Set before the switch so callers such as onChildClick and onClickOfCard see the
        // requested id even when a branch leaves for another activity.
        mSelectedMenuId = id;
        DrawerMenu menu = DrawerMenu.valueOf(id);
        switch (menu) {
            case Home:
                fragmentClass = HomeFragment.class;
                break;
            case MyTasks:
                fragmentClass = TaskSelectionFragment.class;
                break;
            case SelectUser:
                fragmentClass = UserListFragment.class;
                break;
            // Activate chooses GetStartedFragment and then runs the Warehouse checks below, which
            // pick the final class from the pairing state.
            case Activate:
                fragmentClass = GetStartedFragment.class;
            case Warehouse:
                // Unpaired goes to Get Started, paired with user id 0 goes to the user list,
                // otherwise to My Tasks. If the cached companyFileDetails is null on a paired
                // device, fragmentClass keeps its earlier value.
                if (deviceIsNotPaired()) {
                    fragmentClass = GetStartedFragment.class;
                } else if (companyFileDetails != null) {

                    if (companyFileDetails.getSelectedUserId() == 0) {
                        fragmentClass = UserListFragment.class;
                    } else {
                        fragmentClass = TaskSelectionFragment.class;
                    }
                }
                break;
            case Help:
                AnalyticsUtil.Track("RECEIPTCAPTURE_CLICKED_HELP");
                // Help opens an article URL from resources in another app; no fragment class is
                // assigned here.
                launchHelpArticle(R.string.kbArticleMainHelp);
                break;

            case RecieptSnap:
                // The snap cases write the shared static doc type and category that onCreate also
                // reads. Each then picks a screen: a selected company goes to the snap fragment,
                // sign-in without a company goes to realm selection, a one-shot login request goes
                // to the login fragment, and anything else goes to the pre-login snap fragment.
                DocServiceConstants.attachmentDocType = WorkflowConstant.Receipt_workflow.value;
                DocServiceConstants.category = CategoryConstant.Receipt_category.value;
                if(authutil.isOIICompanySelected()) {
                    fragmentClass = PreLoginSnapFragment.class;
                }
                else if (authutil.isOIISignedIn()){
                    Intent toRealmSelection = new Intent(PRCMainActivity.this, RealmSelectionActivity.class);
                    toRealmSelection.putExtra("stopUpload", true);
                    toRealmSelection.putExtra("source", "receipt");
                    startActivity(toRealmSelection);
                    finish();
                }
                else if(Boolean.valueOf(getIntent().getBooleanExtra("showOIILogin", false))) {
                    // Clears the extra so the login fragment shows only once; later selections of
                    // this menu skip straight to the pre-login snap screen.
                    getIntent().putExtra("showOIILogin", false);
                    fragmentClass = LaunchLoginFragment.class;
                } else {
                    fragmentClass = PreLoginSnapFragment.class;
                }
                break;

            case UploadBill:
                DocServiceConstants.attachmentDocType = WorkflowConstant.Bill_workflow.value;
                DocServiceConstants.category = CategoryConstant.Bill_category.value;
                // Records that the bill first-time-use screen has been seen as soon as the Bill
                // menu is opened.
                UtilitiesFTU.setBillFtuStatusAsSeen(getApplicationContext());
                if(authutil.isOIICompanySelected()) {
                    fragmentClass = PreLoginSnapFragmentBill.class;
                }
                else if (authutil.isOIISignedIn()){
                    Intent toRealmSelection = new Intent(PRCMainActivity.this, RealmSelectionActivity.class);
                    toRealmSelection.putExtra("source", "bill");
                    toRealmSelection.putExtra("stopUpload", true);
                    startActivity(toRealmSelection);
                    finish();
                }
                else if(Boolean.valueOf(getIntent().getBooleanExtra("showOIILogin", false))) {
                    getIntent().putExtra("showOIILogin", false);
                    fragmentClass = LaunchLoginFragmentBill.class;
                } else {
                    fragmentClass = PreLoginSnapFragmentBill.class;
                }
                break;

            case Document:
                DocServiceConstants.attachmentDocType = WorkflowConstant.Document_workflow.value;
                DocServiceConstants.category = CategoryConstant.Document_category.value;
                UtilitiesFTU.setDocumentFtuStatusAsSeen(getApplicationContext());
                if(authutil.isOIICompanySelected()) {
                    fragmentClass = PreLoginSnapFragmentDocument.class;
                }
                else if (authutil.isOIISignedIn()){
                    Intent toRealmSelection = new Intent(PRCMainActivity.this, RealmSelectionActivity.class);
                    toRealmSelection.putExtra("source", "document");
                    toRealmSelection.putExtra("stopUpload", true);
                    startActivity(toRealmSelection);
                    finish();
                }
                else if(Boolean.valueOf(getIntent().getBooleanExtra("showOIILogin", false))) {
                    getIntent().putExtra("showOIILogin", false);
                    fragmentClass = LaunchLoginFragmentDocument.class;
                } else {
                    fragmentClass = PreLoginSnapFragmentDocument.class;
                }
                break;

            case Settings:
                // Settings is a separate activity, and this one finishes after starting it.
                Intent i = new Intent(this, MainSettingsActivity.class);
                startActivity(i);
                finish();
                break;
        }
        // Runs after every branch, including the ones that started another activity or called
        // finish(), using whatever class fragmentClass holds then.
        presentFragment(fragmentClass);
    }


    private void enableAllMenuItems(){
        expandableListAdapter.showAllMenuItems();
    }

    private boolean closeDrawer() {
        // Looks up the drawer by id again instead of using the field. Returns true only when it
        // actually closed an open start drawer, which onKeyDown uses to consume the back key.
        DrawerLayout  mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Return true or false if the drawer menu was opened
        boolean handled = false;
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawer(Gravity.START);
            handled = true; // Menu has been opened, so don't deactivate app
        }
        return handled;
    }

    private void uncheckAllNVMenuItems(){
        // The adapter exists only after setContentView, so back-stack events that come before it
        // are ignored here.
        if (expandableListAdapter!=null) {
            expandableListAdapter.resetAllMenuItems();
        }
    }

    /**
     * Maps the fragment on screen back to its drawer id. The login and pre-login variants of each
     * snap flow share one menu, and any other fragment yields -1.
     */
    private int menuIdFromFragment(Fragment fragment) {
        DrawerMenu menu = null;
        if (fragment instanceof TaskSelectionFragment) {
            menu = DrawerMenu.MyTasks;
        } else if (fragment instanceof UserListFragment) {
            menu = DrawerMenu.SelectUser;
        }
        else if (fragment instanceof PreLoginSnapFragmentBill || fragment instanceof LaunchLoginFragmentBill )  {
            menu = DrawerMenu.UploadBill;
        }
        else if (fragment instanceof PreLoginSnapFragment || fragment instanceof LaunchLoginFragment )  {
            menu = DrawerMenu.RecieptSnap;
        }
        else if (fragment instanceof PreLoginSnapFragmentDocument || fragment instanceof LaunchLoginFragmentDocument )  {
            menu = DrawerMenu.Document;
        }
        else if (fragment instanceof GetStartedFragment) {
            menu = DrawerMenu.Activate;
        }
        else if (fragment instanceof HomeFragment) {
            menu = DrawerMenu.Home;
        }

        if (menu != null) {
            return menu.value;
        }
        return -1;
    }

    /**
     * Pairing is defined purely as company file details being present in the database; the handler
     * is created lazily in case this runs before onCreate assigns it.
     */
    private boolean deviceIsNotPaired() {
        if(db==null){
            db = new DatabaseHandler(getApplicationContext());
        }
        return (db.getDetails() == null);
    }

    /**
     * Device tag from the DeviceId singleton, attached by onCreate to every APM report as custom
     * data.
     */
    private String deviceTag() {
        DeviceId deviceId= DeviceId.getInstance(this);
        return deviceId.getDeviceTag();
    }

    private void newVersionDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PRCMainActivity.this);
        // Not cancelable, and OK finishes the activity, so with Play Services present and a newer
        // stored version the app stays closed until it is updated.
        dialogBuilder.setMessage("A new version of this app is available. Please go to the playstore to update.").
                setCancelable(false).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PRCMainActivity.this.finish();

            }
        });
        dialogBuilder.show();

    }

    private void downloadFailedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PRCMainActivity.this);
        // Shown without Play Services when the last download status is 1006; OK only dismisses it
        // and start-up continues.
        dialogBuilder.setMessage("Failed while downloading a new version of this app. Check for enough storage.").
                setCancelable(false).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            // Do nothing
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        dialogBuilder.show();

    }

    /**
     * Check for write permission
     */
    public boolean haveStoragePermission() {
        // From API 23 storage write access is a runtime permission. If it is missing, request code
        // 1 is sent and false is returned, and the update fetch then happens in
        // onRequestPermissionsResult. Below 23 it was granted at install.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission error", "You have permission");
                return true;
            } else {
                Log.e("Permission error", "You have asked for permission");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //you dont need to worry about these stuff below api level 23
            Log.e("Permission error", "You already have the permission");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only one permission was requested under code 1, so the first result alone
                // decides; a denial or an empty result leaves the update unfetched.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, fetch the app update
                    hasWritePermission = true;
                    mDownload.fetchAppUpdate(PRCMainActivity.this);
                }
            }
        }

    }

    @Override
    public void onClickLicense() {
        // presentFragment works from a class, so the class is taken from an instance built with
        // the license link. The fragment has no drawer id, so the back-stack handler unchecks
        // every item.
        Class licenseFragmentClass = LicenseWebView.newInstance(getString(R.string.eulaLink)).getClass();
        presentFragment(licenseFragmentClass);
    }

    /**
     *     Initialize the header of navigation drawer
     */
    private void setupNavigationHeader() {

        // Header view 0 is the only header; this runs from onCreate and every onResume, so the
        // views and the click listener are looked up again each time.
        View headerLayout = mNavigationView.getHeaderView(0);

        mCompanyName = (TextView) headerLayout.findViewById(R.id.nav_header_company_name);
        Typeface latoBold = FontManager.getAvenirBoldFont(getApplicationContext());
        mCompanyName.setTypeface(latoBold);// apply font for company name

        mEmailId = (TextView) headerLayout.findViewById(R.id.nav_header_email_id);
        mSignInHeader = (Button) headerLayout.findViewById(R.id.nav_header_signin_button);

        setNavigationHeaderData();

        mSignInHeader.setOnClickListener(this);
    }


    private void setNavigationHeaderData() {

        // Starts from the signed-in layout, then narrows to one of three states: a company
        // selected shows its name and the email, signed in without a company shows a placeholder
        // name, and signed out shows only the sign-in button.
        mSignInHeader.setVisibility(View.GONE);
        mCompanyName.setVisibility(View.VISIBLE);
        mEmailId.setVisibility(View.VISIBLE);

        mCompanyName.setText(DocServiceConstants.Companion.getSelectedCompanyName());
        mEmailId.setText(AuthManager.getInstance().getUserName());

        if (authutil.isOIICompanySelected()) // user signed in and company selected: show company name and email_id
            mCompanyName.setText(DocServiceConstants.Companion.getSelectedCompanyName());
        else if(authutil.isOIISignedIn()){
            mCompanyName.setText(R.string.no_company_selected);
        }
        else { // not signed in: show signin button
            mSignInHeader.setVisibility(View.VISIBLE);
            mCompanyName.setVisibility(View.GONE);
            mEmailId.setVisibility(View.GONE);
        }
    }


    private void applyFontToItem(MenuItem mi, Typeface font) {
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0 , mNewTitle.length(), spanFlag);
        mi.setTitle(mNewTitle);
    }

    /**
     * Kick off tasks required for an upgrade.
     */

    private void performUpgradeActivities()
    {
        // Update flow: a stored version code newer than the installed one means an update exists.
        // Without Play Services, a finished download is installed or a failed one is reported.
        // With Play Services, a blocking dialog is shown and the fetch below is skipped.
        APMLogger.getInstance().logMessage(APMLogLevel.INFO, "performUpgradeActivities invoked", null);
        boolean hasGPS = Utilities.checkPlayServices(getApplicationContext());
        if (isNewAppVersionAvailable())
        {
            if (!hasGPS) {
                // Installs only when the APK file exists, is flagged as downloaded and isOneDay
                // holds for timeToDownload; the installer is launched and this activity finishes.
                if (mDownload.fileExists(getApplicationContext())
                        && Utilities.getIsDownloaded(getApplicationContext()) && mDownload.isOneDay(R.string.timeToDownload, getApplicationContext())) {
                    mDownload.launchAppUpdate(getApplicationContext());
                    finish();
                    return;
                }
                else if(mDownload.getLastDownloadStatus(getApplicationContext()).intValue() == 1006 && mDownload.isOneDay(R.string.timeToDownloadError, getApplicationContext()) ){
                    //Notify user and reset to ok
                    downloadFailedDialog();
                }
            }
            else if (mDownload.isOneDay(R.string.timeToDownload, getApplicationContext()))
            {
                //Notify user and block till user clicks button
                newVersionDialog();
                return;

            }
        }

        // Once the installed version equals the stored one, a leftover downloaded APK is removed.
        if (isCurrentAppLatest() && Utilities.getIsDownloaded(getApplicationContext())) {
            APMLogger.getInstance().logMessage(APMLogLevel.INFO, "CurrentApp is Latest, remove the downloaded APK", null );
            mDownload.removeDownload(this) ;
        }
        //check Permissions
        if (!hasGPS)
            hasWritePermission = haveStoragePermission();
        else
            hasWritePermission = true;
        if (hasWritePermission) {
            mDownload.fetchAppUpdate(this);
        }
        return;
    }

    /**
     * Check whether a new app version is available.
     * @return - true if available, false otherwise.
     */

    private boolean isNewAppVersionAvailable()
    {
        // Compares the installed version code with the stored latest one. For example, installed
        // 40 and stored 41 gives true, while equal codes give false.
        int currentApp = Utilities.currentAppVersionCode(this);
        int latestApp = Utilities.getStoredVersionCode(this);
        if (latestApp > currentApp)
            return true;
        return false;
    }

    /**
     * Check if currentApp is Latest
     * @return - TRUE if latest, FALSE otherwise
     */
    private boolean isCurrentAppLatest()
    {
        // True only on exact equality. A stored code older than the installed one, such as 39
        // against 40, makes this false and also makes isNewAppVersionAvailable false.
        int currentApp = Utilities.currentAppVersionCode(this);
        int latestApp = Utilities.getStoredVersionCode(this);
        if (latestApp == currentApp)
            return true;
        return false;
    }

    /**
     * Log app versions and upgrades to the APM server as custom metrics.
     */

    private void logToAppDynamicsServer()
    {
        int currVersion = Utilities.currentAppVersionCode(getApplicationContext());
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.SettingPreference), 0);
        if (sharedPref == null) {
            //No point in continuing
            return;
        }
        // The first launch records a key like "VERSION42" and saves 42 as the last version. A
        // later launch on 43 records "VERSION41TO42"-style keys, here "VERSION42TO43", and saves
        // 43, so the same upgrade is counted once.
        Boolean firstLaunch = sharedPref.getBoolean(getString(R.string.AppFirstLaunch), true);
        if (firstLaunch) {
            String key = String.format("%s%s", "VERSION", currVersion);
            APMLogger.getInstance().addCustomMetrics(key, 1);
            sharedPref.edit().putBoolean(getString(R.string.AppFirstLaunch), false).commit();
            sharedPref.edit().putInt(getString(R.string.LastAppVersion), currVersion).commit();

        }
        else {
            int previousVersion = sharedPref.getInt(getString(R.string.LastAppVersion), -1);
            // No stored last version means there is nothing to compare, so no upgrade metric is
            // recorded.
            if (previousVersion == -1) {
                return;
            }
            // A non-positive current code, or one not above the saved code (for example 43 again
            // after 42 to 43), records nothing.
            if ((currVersion <= 0) || (currVersion<=previousVersion) ) {
                return;
            }
            String key = String.format("%s%s%s%s", "VERSION", previousVersion, "TO", currVersion);
            APMLogger.getInstance().addCustomMetrics(key, 1);
            sharedPref.edit().putInt(getString(R.string.LastAppVersion), currVersion).commit();
        }
        return;
    }

    @Override
    public void onLogoutSuccess() {
        // Switches the header to the signed-out state: only the sign-in button is visible.
        mSignInHeader.setVisibility(View.VISIBLE);
        mCompanyName.setVisibility(View.GONE);
        mEmailId.setVisibility(View.GONE);
    }

     @Override
    public void onClickOfCard(int menuId) {
        mSelectedMenuId = menuId;
        // Home cards send Warehouse, which has no screen of its own, so it is resolved by the same
        // rules as presentFragmentForMenu: unpaired goes to Activate, no user to SelectUser,
        // otherwise MyTasks. The highlight is set before the fragment is presented.
        if(menuId == DrawerMenu.Warehouse.value){
            if(deviceIsNotPaired()) {
                menuId = DrawerMenu.Activate.value;
            }
            else if(companyFileDetails!=null){

                if(companyFileDetails.getSelectedUserId()==0){
                    menuId = DrawerMenu.SelectUser.value;
                }
                else{
                    menuId = DrawerMenu.MyTasks.value;
                }
            }
        }
        mSelectedMenuId = menuId;
        setSelectedMenuItems();
        presentFragmentForMenu(mSelectedMenuId);
    }
    @Override
    public void onClick(View v) {
       // The header's sign-in button is the only view registered with this listener.
       if (v.getId() == R.id.nav_header_signin_button) {
                AuthManager.getInstance().login(PRCMainActivity.this,PRCMainActivity.this.getApplicationContext(),true);
       }
    }

    @Override
    public void onLoginSuccess() {
        AnalyticsUtil.Track("IUS_LOGIN_SUCCESS_NAVIGATION");
           // The header first shows the signed-in, no-company state; realm selection then starts
           // with the source "navigation" so the user can pick a company.
           setNavigationOnLoginSuccess();
        Intent toRealmSelection = new Intent(PRCMainActivity.this, RealmSelectionActivity.class);
            toRealmSelection.putExtra("source","navigation");
            startActivity(toRealmSelection);
    }

    @Override
    public void onLoginFailure(Object objValue) {

    }

    @Override
    public void onCreateAccountClick() {
        AuthManager.getInstance().signUp(this,this,PRCMainActivity.this.getApplicationContext());
    }

    @Override
    public void onLogoutFailure(Object objValue) {

    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to the stored company name changing. An empty name while signed in shows the
        // no-company text, and when signed out the name is cleared and hidden.
        if(key.equals(getString(R.string.oiiCompanyName))){
            if(authutil.isOIISignedIn()) {
                mCompanyName.setVisibility(View.VISIBLE);
                if (DocServiceConstants.Companion.getSelectedCompanyName().isEmpty())
                    mCompanyName.setText(R.string.no_company_selected);
                else
                    mCompanyName.setText(DocServiceConstants.Companion.getSelectedCompanyName());
            }
            else {
                mCompanyName.setText("");
                mCompanyName.setVisibility(View.GONE);
            }
        }

    }
    public void setNavigationOnLoginSuccess(){
        // Right after login no company is chosen yet, so the placeholder name is shown with the
        // user's email.
        mSignInHeader.setVisibility(View.GONE);
        mCompanyName.setVisibility(View.VISIBLE);
        mEmailId.setVisibility(View.VISIBLE);
        mEmailId.setText(AuthManager.getInstance().getUserName());
        mCompanyName.setText(R.string.no_company_selected);
    }

    // Group position of the Warehouse menu
    private int getWarehousePosition(){
        // Position comes from the adapter, so this works only after populateExpandableList has
        // run.
        return expandableListAdapter.getGroupPositionFromMenuId(DrawerMenu.Warehouse.value);
    }

    // Company name shown for the Warehouse item
    private String getWarehouseCompanyName(){

        // Reloads the companyFileDetails field as a side effect; with no stored details the fixed
        // text "No companies connected" is returned.
        companyFileDetails = db.getDetails();
        {
            if (companyFileDetails != null)
                return companyFileDetails.getCompanyName();
        }
        return "No companies connected";
    }

    // User name shown for the Warehouse sub item
    private String getWarehouseUserName(){
        companyFileDetails = db.getDetails();
        // A selected user id of 0 counts as no user, giving the fixed text instead of a database
        // lookup.
        if (companyFileDetails != null && companyFileDetails.getSelectedUserId()!=0)
            return db.getUserName(companyFileDetails.getSelectedUserId());
        return "No user selected";
    }

    @Override
    public void onSignUpSuccess() {
        // A new account has no company yet, so sign-up success goes to the no-realm screen instead
        // of realm selection.
        Intent i = new Intent(PRCMainActivity.this, NoRealmSelectionActivity.class);
        startActivity(i);
    }

    @Override
    public void onSignUpFailure(Object objValue) {

    }

    @Override
    public void onLoginRequested() {
        // Same login call as the header button, used when a fragment asks for sign-in.
        AuthManager.getInstance().login(this, this.getApplicationContext(), true);
    }

    private void launchHelpArticle(int articleUrlResId) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(articleUrlResId))));
    }

    // Menus with no children navigate directly to their fragments
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // Groups with children return false so the list expands or collapses them itself. Leaf
        // groups are marked and navigated to, using child position -1 to ask the adapter for the
        // group's own menu id.
        if(expandableListAdapter.getChildrenCount(groupPosition)!=0)
        {
            return false; // return false if group is expandable without executing default action
        }
        else
        {
            expandableListAdapter.setSelectedMenu(groupPosition);
            int menuIdSelected = expandableListAdapter.getMenuId(groupPosition,-1);
            selectDrawerItem(menuIdSelected);
            mSelectedMenuId = menuIdSelected;
            return false;
        }
    }
    // Navigate to the fragment of the clicked sub menu and mark it checked
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

        // Marks the child in the adapter, records analytics, navigates, then checks its flat list
        // position so the row shows as selected. Returning true consumes the click.
        expandableListAdapter.setSelectedSubMenu(groupPosition,childPosition);
        int menuIdSelected = expandableListAdapter.getMenuId(groupPosition,childPosition);
        trackMenuId(menuIdSelected);
        selectDrawerItem(menuIdSelected);
        mSelectedMenuId = menuIdSelected;
        long packed = ExpandableListView.getPackedPositionForChild(groupPosition,childPosition);
        int childIndex = parent.getFlatListPosition( packed);
        parent.setItemChecked(childIndex, true);
        expandableListView.setItemChecked(childIndex, true);
        parent.setSelectedGroup(groupPosition);
        expandableListAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Only the three snap children send an analytics event; every other menu id passes through the
     * switch without one.
     */
    private void trackMenuId(int menuIdSelected) {
        mSelectedMenuId = menuIdSelected;
        DrawerMenu menu = DrawerMenu.valueOf(menuIdSelected);
        switch (menu) {
            case RecieptSnap:
                AnalyticsUtil.Track("NAVIGATION_CLICKED_RECEIPT_MANAGEMENT");
                break;
            case UploadBill:
                AnalyticsUtil.Track("NAVIGATION_CLICKED_BILL_MANAGEMENT");
                break;
            case Document:
                AnalyticsUtil.Track("NAVIGATION_CLICKED_ATTACHDOCUMENT_MANAGEMENT");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Home is on the back stack too, so popping it would leave the content frame empty; on
        // Home, back finishes the activity instead.
        if (mSelectedMenuId == DrawerMenu.Home.value) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBecameForeground() {

    }

    // Menu item Warehouse with Children - Not Paired
    private void fillNavigationMenuWhenNoCompanyConnected(){
        // Unpaired state: only Get Started (child 0) is visible under Warehouse; My Tasks (1) and
        // Select User (2) are hidden.
        int warehouseGroupPosition = getWarehousePosition();
        CustomMenu mActivateChild = subMenuList.get(menuList.get(warehouseGroupPosition)).get(0);
        mActivateChild.isHidden = false;
        CustomMenu mMyTaskChild = subMenuList.get(menuList.get(warehouseGroupPosition)).get(1);
        mMyTaskChild.isHidden = true;
        CustomMenu mSelectUserChild = subMenuList.get(menuList.get(warehouseGroupPosition)).get(2);
        mSelectUserChild.isHidden = true;
    }

    // Menu item Warehouse with Children - Paired , but User Not Selected
    private void fillNavigationMenuWhenNoUserSelected(){
        // Runs after fillNavigationMenuWhenCompanyConnected has made Select User visible; it hides
        // Get Started and My Tasks and restores the Select User label.
        int warehouseGroupPosition = getWarehousePosition();
        CustomMenu mActivateChild = subMenuList.get(menuList.get(warehouseGroupPosition)).get(0);
        mActivateChild.isHidden = true;
        CustomMenu mMyTaskChild = subMenuList.get(menuList.get(warehouseGroupPosition)).get(1);
        mMyTaskChild.isHidden = true;
        CustomMenu mSelectUserChild = subMenuList.get(menuList.get(warehouseGroupPosition)).get(2);
        mSelectUserChild.menuName = getString(R.string.title_select_user);
    }

    // Menu item Warehouse with Children - Paired
    private void fillNavigationMenuWhenCompanyConnected(){
        // Paired state: Get Started is hidden and My Tasks and Select User are shown;
        // fillNavigationMenuWhenNoUserSelected may then narrow this further.
        int warehouseGroupPosition = getWarehousePosition();
        CustomMenu mActivateChild = subMenuList.get(menuList.get(warehouseGroupPosition)).get(0);
        mActivateChild.isHidden = true;
        CustomMenu mMyTaskChild = subMenuList.get(menuList.get(warehouseGroupPosition)).get(1);
        mMyTaskChild.isHidden = false;
        CustomMenu mSelectUserChild = subMenuList.get(menuList.get(warehouseGroupPosition)).get(2);
        mSelectUserChild.isHidden = false;
    }

    private void setupNavigationHeaderWhenUserSelected() {
        // After all items are shown again, Get Started is hidden and the Select User child is
        // relabelled with the switch-user title, since a user now exists.
        enableAllMenuItems(); // Enable Menu Items
        int warehouseGroupPosition = getWarehousePosition();
        CustomMenu mActivateChild = subMenuList.get(menuList.get(warehouseGroupPosition)).get(0);
        mActivateChild.isHidden = true;
        CustomMenu mSelectUserChild = subMenuList.get(menuList.get(warehouseGroupPosition)).get(2);
        mSelectUserChild.menuName = getString(R.string.title_switch_user);
    }

}
