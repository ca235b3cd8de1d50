package com.intuit.qbes.mobilescanner.snapnstore.realm;

import java.util.List;

/**
 * One company of the accounts server's realm lookup (RealmList): its realm id, its names (the
 * first is shown) and the user's grant on it (null when the user holds none). isSelected is the
 * selection screen's own flag, not sent by the server.
 */
public class CompanyList {

    private String realmId;
    private List<String> companyName;
    private Object grant;
    private boolean isSelected;

    public String getRealmId() {
        return realmId;
    }

    public List<String> getCompanyName() {
        return companyName;
    }

    public Object getGrant() {
        return grant;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
