/*
 * Holds a list of CompanyList entries that starts empty; setCompanyLists replaces the reference,
 * which getRealm returns as is.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmList {

    private List<CompanyList> realm = new ArrayList<>();
    public List<CompanyList> getRealm() {
        return realm;
    }
    public void setCompanyLists(List<CompanyList> list) {
        this.realm = list;
    }
}
