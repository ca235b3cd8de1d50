/*
 * Narrows a list of tasks using a TaskFilterCriteria and a search string. The caller supplies
 * these through the constructor or setComponents, then calls filterTaskWithCriteria, which picks a
 * search by the criteria's mode. Generic search keeps tasks whose name, or failing that whose
 * vendor name, contains the text, ignoring case. When a real site is chosen, the match must also
 * have that exact site. Site search keeps tasks whose site name contains the chosen site. With no
 * real site chosen, it returns the input list itself rather than a copy.
 */
package com.intuit.qbes.mobilescanner.Filter;

import android.text.TextUtils;
import android.util.Log;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskFilter {
    private String mConstraint;
    private List<Task> mTaskList;
    private TaskFilterCriteria taskFilterCriteria;

    public void setTaskList(List<Task> taskList) {
        this.mTaskList = taskList;
    }


    public void setTaskFilterCriteria(TaskFilterCriteria taskFilterCriteria) {
        this.taskFilterCriteria = taskFilterCriteria;
    }

    public void setConstraint(String constraint) {
        this.mConstraint = constraint;
    }

    public void setComponents(TaskFilterCriteria taskFilterCriteria, List<Task> taskList) {
        this.taskFilterCriteria = taskFilterCriteria;
        // The search string comes from the criteria here, replacing any value given earlier
        // through setConstraint.
        this.mConstraint = taskFilterCriteria.getSringToSearch();
        mTaskList = taskList;
    }

    public TaskFilter(TaskFilterCriteria taskFilterCriteria, String constraint, List<Task> taskList) {
        this.taskFilterCriteria = taskFilterCriteria;
        this.mConstraint = constraint;
        this.mTaskList = taskList;
    }

    public TaskFilter() {

    }

    /**
     * Returns null for a mode with no case. A null mode makes the enum switch throw
     * NullPointerException.
     */
    public List<Task> filterTaskWithCriteria() {

        // perform filtering based on type of filter which was used by user.
        switch (taskFilterCriteria.getSearchcriteria()) {
            case GENERIC_SEARCH:
                return filterForGenericSearch();
            case SEARCH_BY_SITE_NAME:
                return filterForSearchBySiteName();
            default:
                Log.e("TaskFilter", "Filter criteria not supported");
        }

        return null;
    }

    /**
     * Generic search. search for given string in task name and vendor name, limited to the selected site.
     */
    private List<Task> filterForGenericSearch() {
        List<Task> filteredList = new ArrayList<>();
        // An empty search string falls back to filtering by site alone.
        if (mConstraint.length() == 0) {
            return filterForSearchBySiteName();
        }

        for (Task task : mTaskList) {
            // The flag keeps a task from being added twice when both its name and its vendor
            // match. With text "acme", a task named "Acme PO" from vendor "Acme Inc" is added
            // once.
            boolean filtered = false;

            String siteName = taskFilterCriteria.getSiteName();
            boolean siteNameValid = isSiteNameValid(siteName);

            // The site must be equal ignoring case, unlike filterForSearchBySiteName, which uses
            // contains. A chosen site "East" matches task site "east" but not "East Annex" here,
            // while site search would keep both.
            if (task.getName().toLowerCase().contains(mConstraint.toLowerCase()) && (!siteNameValid || (TextUtils.equals(task.getSiteName().toLowerCase(), siteName.toLowerCase())))) {
                filteredList.add(task);
                filtered = true;
            }

            // Vendor names that are null or empty are skipped before the substring test.
            if (!filtered && !TextUtils.isEmpty(task.getVendorName()) && task.getVendorName().toLowerCase().contains(mConstraint.toLowerCase()) && (!siteNameValid ||
                    (TextUtils.equals(task.getSiteName().toLowerCase(), siteName.toLowerCase())))) {
                filteredList.add(task);

            }
        }

        return filteredList;
    }

    private boolean isSiteNameValid(String siteName) {
        // A site counts as chosen only when it is non-null, non-empty and not the localized
        // all-sites label. Reading that label needs the criteria's Context to be set.
        return siteName != null && !TextUtils.isEmpty(siteName) && !TextUtils.equals(siteName, taskFilterCriteria.getContext().getString(R.string.all_sites));
    }

    /**
     * Search by site name.
     */
    private List<Task> filterForSearchBySiteName() {
        List<Task> filteredList = new ArrayList<>();

        if (!isSiteNameValid(taskFilterCriteria.getSiteName())) {
            // The caller gets back the same list object it passed in, not a new one.
            return mTaskList;
        }

        for (Task task : mTaskList) {
            if (task.getSiteName().toLowerCase().contains(taskFilterCriteria.getSiteName().toLowerCase()))
                filteredList.add(task);
        }

        return filteredList;
    }
}
