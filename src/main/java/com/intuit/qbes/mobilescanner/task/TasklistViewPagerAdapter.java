/*
 * Supplies the task-list pages to the ViewPager, with page 0 for the selected warehouse user and
 * page 1 for unassigned tasks, both built through TasklistFragmentFactory for one task type.
 * instantiateItem records each live page so the activity can reach it through getFragment.
 * getItemPosition makes notifyDataSetChanged refresh each page's UI in place.
 */
package com.intuit.qbes.mobilescanner.task;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.intuit.qbes.mobilescanner.Constants;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;

public class TasklistViewPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    long selectedWarehouseUser;
    TASKTYPE mTaskType;
    FragmentManager fragmentManager;
    /**
     * The live page for each position, filled in instantiateItem. It is sized by the tab count, so
     * getFragment throws for an index at or past that count.
     */
    Fragment[] fragments;

    public TasklistViewPagerAdapter(FragmentManager fm, int noOfTabs, TASKTYPE taskType, long selectedWarehouseUserId) {
        super(fm);
        this.mNumOfTabs = noOfTabs;
        this.selectedWarehouseUser = selectedWarehouseUserId;
        this.mTaskType = taskType;
        this.fragmentManager = fm;
        fragments = new Fragment[noOfTabs];
    }

    @Override
    public Fragment getItem(int position) {

        // Positions beyond 1 return null, so the tab count given to the constructor must not
        // exceed 2.
        switch (position) {

            case 0:
                return TasklistFragmentFactory.getInstance(mTaskType, selectedWarehouseUser);
            case 1:
                return TasklistFragmentFactory.getInstance(mTaskType, Constants.UNASSIGNED_ASSIGNEEID);

            default:
                return null;
        }
    }

    public Fragment getFragment(int index){
        return fragments[index];
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public int getItemPosition(Object object) {
        // The cast requires every page object to implement TasklistFragment. The base result is
        // POSITION_UNCHANGED, so pages are refreshed rather than rebuilt.
        TasklistFragment fragment = (TasklistFragment) object;
        if (fragment != null) {
            fragment.updateUI();
        }

        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The base class may return an existing or restored fragment without calling getItem,
        // which is why the array is filled here rather than in getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container,position);

        switch(position) {
            case 0:
                fragments[0] = fragment;
                break;

            case 1:
                fragments[1] = fragment;
                break;
        }
        return fragment ;
    }


}
