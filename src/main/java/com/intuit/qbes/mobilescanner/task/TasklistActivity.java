/*
 * Hosts a two-tab list of tasks of one type, with tasks assigned to the selected user on one tab
 * and unassigned tasks on the other. onCreate reads the task type from the launching intent,
 * builds the toolbar and the two custom tab views, then loads the paired company file details.
 * Without those details it wipes the local tables and returns to PRCMainActivity. Otherwise a
 * TasklistViewPagerAdapter supplies the tab fragments, which call back through updateTabView to
 * show counts and through onClickOfTaskCard or onReceiveSelected to open a detail screen.
 * SetAnyNewTaskAvailable marks that the next tab switch must refresh every page.
 */
package com.intuit.qbes.mobilescanner.task;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.intuit.qbes.mobilescanner.Constants;
import com.intuit.qbes.mobilescanner.DatabaseHandler;
import com.intuit.qbes.mobilescanner.DetailPicklistActivity;
import com.intuit.qbes.mobilescanner.Errors.DeviceUnAuthorizedExceptionHandler;
import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.PRCMainActivity;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Receive.ReceivelistFragment;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.model.CompanyFileDetails;
import com.intuit.qbes.mobilescanner.model.Status;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.repository.ContainerRepository;
import com.intuit.qbes.mobilescanner.task.pack.DetailPacklistActivity;
import com.intuit.qbes.mobilescanner.task.pack.TasklistAdapter;

public class TasklistActivity
    extends AppCompatActivity
    implements TasklistAdapter.Callback, ReceivelistFragment.Callbacks {


    /**
     * Task type shown by both tabs. It is read from the intent in onCreate and then used for the
     * adapter and for card-click routing.
     */
    TASKTYPE mTaskType;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Titles for the two tabs, index 0 assigned and index 1 unassigned. Its length decides how
     * many tabs setupTabIcons creates.
     */
    String[] tabTitle = new String[2];

    // TaskList-Assigned, TaskList-Unassigned, Count
    int[] taskCount =  {0,0};
    /**
     * Light typeface for the toolbar title, loaded in onCreate only while this field is still
     * null.
     */
    Typeface mLightFont;

    ContainerRepository repository = new ContainerRepository();
    private TasklistViewPagerAdapter adapter;

    /**
     * Set through SetAnyNewTaskAvailable. When true, the next tab selection calls
     * notifyDataSetChanged and then clears it.
     */
    private boolean IsAnyNewTaskAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is created with this activity, and no reference to it is kept here.
        new DeviceUnAuthorizedExceptionHandler(this);

        // getIntExtra yields PACK's code when the intent has no task type extra, so fromInt then
        // receives that code.
        mTaskType = TASKTYPE.fromInt(
            getIntent().getIntExtra("com.intuit.qbes.mobilescanner.tasktype", TASKTYPE.PACK.getCode()));

        // The title array is indexed by the enum ordinal, so it needs an entry at every ordinal
        // that can arrive here, or this throws ArrayIndexOutOfBoundsException.
        String taskTitle = getResources().getStringArray(R.array.task_titles)[mTaskType.ordinal()];
        this.setTitle(taskTitle);

        setContentView(R.layout.taskactivity_with_tabs);

        // Set the toolbar as the action bar
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar, so these two
        // calls must stay in this order.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (mLightFont == null) {
            mLightFont = FontManager.getLightFont(this);
        }
        Utilities.applyFontForToolbarTitle(this,mLightFont);
        // Views are found, titles filled and tabs added before the adapter is built, because the
        // adapter's page count is tabLayout.getTabCount(), which is 2 once setupTabIcons has run.
        initializeTabLayoutAndViewPager();
        initializeTabTitle();
        setupTabIcons();

        DatabaseHandler databaseHandler = new DatabaseHandler(getApplicationContext());
        CompanyFileDetails companyFileDetails = databaseHandler.getDetails();

        // No stored company file details means the device is not paired. throwDevicePairing clears
        // data and leaves, and the return stops the adapter and listeners from being set up.
        if(companyFileDetails == null){
            throwDevicePairing();
            return;
        }

        applyCustomFontToTabLayout(tabLayout);
        // Page 0 gets the selected user id from the stored details, and the adapter gives page 1
        // the unassigned id.
        adapter = new TasklistViewPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), mTaskType, companyFileDetails.getSelectedUserId());
        if (adapter != null) {
            viewPager.setAdapter(adapter);
        }

        // Keeps the tab selection in step when the pager is swiped, while the tab listener below
        // moves the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setCurrentItem(0);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pending new-task flag is consumed here. notifyDataSetChanged makes the
                // adapter's getItemPosition call updateUI on each live page before the pager
                // moves.
                if(IsAnyNewTaskAvailable)
                {
                    adapter.notifyDataSetChanged();
                    IsAnyNewTaskAvailable = false;
                }
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    private void initializeTabLayoutAndViewPager() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.pager);
    }

    /**
     * The order matches the adapter's pages: index 0 is the assigned tab and index 1 the
     * unassigned tab.
     */
    private void initializeTabTitle() {
        tabTitle[0] = getString(R.string.tab_assigned);
        tabTitle[1] = getString(R.string.tab_unassigned);
    }

    private void setupTabIcons() {
        // Builds one custom tab per title, so two tabs, each showing its starting count from
        // taskCount (0 at first).
        for(int i= 0; i< tabTitle.length;i++){
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(prepareTabView(i));
            tabLayout.addTab(tab);
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    //returns custom tab view
    private View prepareTabView(int i) {
        // Inflated without a parent view, since the tab layout attaches it when the tab is added.
        View viewTab = getLayoutInflater().inflate(R.layout.custom_tab, null);
        TextView tabTitleView = (TextView) viewTab.findViewById(R.id.tv_title);
        TextView tabCountView = (TextView) viewTab.findViewById(R.id.tv_count);
        tabTitleView.setText(tabTitle[i]);
        // The count text is count_in_tab_format filled with taskCount[i]. updateTabView later
        // rewrites this same tv_count view.
        tabCountView.setText(String.format(getString(R.string.count_in_tab_format), taskCount[i]));
        tabTitleView.setTypeface(FontManager.getLightFont(getApplicationContext()));
        tabCountView.setTypeface(FontManager.getLightFont(getApplicationContext()));
        return viewTab;
    }

    /**
     * Called with a tab index (0 or 1) and a count. It does nothing if the tab layout, the tab or
     * its tv_count view is missing; for example, index 2 returns at the tab check.
     */
    @Override
    public void updateTabView(int index, int count){
        if(tabLayout == null){
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if(tab == null){
            return;
        }
        // The custom view is the one built in prepareTabView, which holds tv_count.
        TextView tabCounTextView = (TextView) tab.getCustomView().findViewById(R.id.tv_count);

        if(tabCounTextView == null){
            return;
        }

        tabCounTextView.setText(String.format(getString(R.string.count_in_tab_format), count));

    }

    /**
     * Implementation to display font in the title appear in tabs which created programmatically
     */

    private void applyCustomFontToTabLayout(TabLayout tabLayout){
        // Treats the TabLayout's first child as the container of tab views and sets the light font
        // on every direct TextView child of each tab view. Text inside a custom tab view keeps the
        // font set in prepareTabView.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView)tabViewChild).setTypeface(FontManager.getLightFont(getApplicationContext()));
                }
            }
        }
    }

    /**
     * Records that new tasks exist. The refresh happens on the next tab selection, not
     * immediately.
     */
    public void SetAnyNewTaskAvailable(boolean Available)
    {
        IsAnyNewTaskAvailable = Available;
    }

    /********************************************************************************************
     * START   Receive Tab  call back
     *
     ********************************************************************************************/
    @Override
    public void onReceiveSelected(Task task) {
        // Opens the receive task in DetailPicklistActivity, passing the RECEIVE code as the task
        // type and request code 1.
        Intent intent = new Intent(this, DetailPicklistActivity.class);
        intent.putExtra("com.intuit.qbes.mobilescanner.picklist", task);
        intent.putExtra("com.intuit.qbes.mobilescanner.tasktype", TASKTYPE.RECEIVE.getCode());
        startActivityForResult(intent, 1);
    }

    /********************************************************************************************
     * END   Receive Tab  call back
     *
     ********************************************************************************************/


    /********************************************************************************************
     * START   Picklist-Packlist type form here
     * PACK, CYCLECOUNT, EXPRESSPACK are handled here
     ********************************************************************************************/
    @Override
    public void onClickOfTaskCard(TASKTYPE taskType, Task task) {

        // An unassigned card never opens a detail screen. The unassigned tab's fragment shows its
        // assign dialog instead, and nothing happens if that page has not been instantiated yet,
        // because getFragment then returns null.
        if(task.getAssigneeId() == Constants.UNASSIGNED_ASSIGNEEID){
            TasklistFragmentImpl fragment= (TasklistFragmentImpl)adapter.getFragment(TasklistFragmentImpl.UNASSIGNED_TAB_ID);
            if(fragment!= null){
                fragment.showAssignTasklistDialog(task);
            }
            return;
        }

        // Assigned tasks are routed by type: PACK goes to the packlist detail, CYCLECOUNT and
        // not-yet-started EXPRESSPACK go to the picklist detail with their type code, and any
        // other type opens nothing.
        if (TASKTYPE.PACK == taskType) {
            Intent intent = new Intent(this, DetailPacklistActivity.class);
            intent.putExtra("Task", task);
            this.startActivity(intent);
        } else if (TASKTYPE.CYCLECOUNT == taskType) {
            Intent intent = new Intent(this, DetailPicklistActivity.class);
            intent.putExtra("com.intuit.qbes.mobilescanner.picklist", task);
            intent.putExtra("com.intuit.qbes.mobilescanner.tasktype", TASKTYPE.CYCLECOUNT.getCode());
            startActivity(intent);
        } else if(TASKTYPE.EXPRESSPACK == taskType){
            if(task != null) {
                //If the Task is already picked then should navigate the packlist activity
                if (task.getStatus() == Status.ExpressPackInProgress) {
                    // The packlist screen receives the EXPRESSPACK code under the "TaskType" key,
                    // which the PACK branch does not send.
                    Intent intent = new Intent(this, DetailPacklistActivity.class);
                    intent.putExtra("Task", task);
                    intent.putExtra("TaskType", TASKTYPE.EXPRESSPACK.getCode());
                    this.startActivity(intent);
                }
                //If the Task is not yet started the it's picking to be activity so inflating
                //the picklist detail activity
                else {
                    Intent intent = new Intent(this, DetailPicklistActivity.class);
                    intent.putExtra("com.intuit.qbes.mobilescanner.picklist", task);
                    intent.putExtra("com.intuit.qbes.mobilescanner.tasktype", TASKTYPE.EXPRESSPACK.getCode());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Clears every local table and opens PRCMainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an
     * existing instance in the task is brought forward and the activities above it are closed.
     * Then it finishes this activity.
     */
    private void throwDevicePairing(){
        DatabaseHandler databaseHandler = new DatabaseHandler(getApplicationContext());
        databaseHandler.deleteAllTables();

        Intent intent = new Intent(this, PRCMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        finish();
    }

    /********************************************************************************************
     * END   Picklist-Packlist type form here
     * PACK, CYCLECOUNT, EXPRESSPACK are handled here
     ********************************************************************************************/

}
