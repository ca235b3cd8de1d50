/*
 * Mutable holder of the inputs TaskFilter reads: a search mode, a site name, a search string, and
 * a Context used only to look up the all-sites label. The three-argument constructor leaves the
 * search string null, so it has to be set separately before a generic search. The no-argument
 * constructor leaves every field null.
 */
package com.intuit.qbes.mobilescanner.Filter;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Class representing filter constraints used while performing operation on Picklists/Receivelist/Bins.
 */
public class TaskFilterCriteria {

    /**
     * Site with which user wants to search.Picking list with matching site name will be shown.
     */
    private String siteName;
    private String sringToSearch;
    private SEARCHCRITERIA searchcriteria;
    private Context context;


    public TaskFilterCriteria(@NonNull Context context, String sitename, SEARCHCRITERIA searchcriteria) {
        this.siteName = sitename;
        this.searchcriteria = searchcriteria;
        this.context = context;
    }

    public TaskFilterCriteria() {
    }

    public SEARCHCRITERIA getSearchcriteria() {
        return searchcriteria;
    }

    public void setSearchCriteria(SEARCHCRITERIA searchcriteria) {
        this.searchcriteria = searchcriteria;
    }


    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSringToSearch() {
        return sringToSearch;
    }

    public void setSringToSearch(String sringToSearch) {
        this.sringToSearch = sringToSearch;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * GENERIC_SEARCH matches text in the task or vendor name within the chosen site.
     * SEARCH_BY_SITE_NAME filters by site only.
     */
    public enum SEARCHCRITERIA {
        GENERIC_SEARCH,
        SEARCH_BY_SITE_NAME
    }
}
