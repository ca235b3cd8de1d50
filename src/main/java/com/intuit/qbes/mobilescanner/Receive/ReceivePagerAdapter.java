/*
 * Feeds a view pager two list tabs built from ReceivelistFragment: tab 0 holds the selected
 * warehouse user's ID, tab 1 holds Constants.UNASSIGNED_ASSIGNEEID.
 */
package com.intuit.qbes.mobilescanner.Receive;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.intuit.qbes.mobilescanner.Constants;

public class ReceivePagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;
    long selectedWarehouseUser;

    public ReceivePagerAdapter(FragmentManager fm, int NumOfTabs,long selectedUserID) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        selectedWarehouseUser=selectedUserID;
    }

    /**
     * Positions other than 0 and 1 return null, so only those two tabs get fragments.
     */
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return ReceivelistFragment.newInstance(selectedWarehouseUser);
            case 1:
                return ReceivelistFragment.newInstance(Constants.UNASSIGNED_ASSIGNEEID);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
    @Override
    public int getItemPosition(Object object) {
        // The pager calls this for each live fragment when the data set changes; the cast holds
        // because getItem creates only ReceivelistFragment. Refreshing the UI in place and
        // returning the default position keeps the existing fragments rather than rebuilding them.
        ReceivelistFragment f = (ReceivelistFragment ) object;
        if (f != null) {
          f.updateUI();
        }
        return super.getItemPosition(object);
    }
}
