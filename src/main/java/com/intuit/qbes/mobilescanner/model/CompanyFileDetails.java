package com.intuit.qbes.mobilescanner.model;

/**
 * The company file this device is paired with (table CompanyFileInfo): its realm, the device's
 * id at the warehouse server, the company name and the warehouse user chosen on the device (0 for
 * none).
 */
public class CompanyFileDetails {
    private String realmID;
    private String deviceGUID;
    private String companyName;
    private long selectedUserId;

    public CompanyFileDetails(String realmID, String deviceGUID, String companyName, long selectedUserId) {
        this.realmID = realmID;
        this.deviceGUID = deviceGUID;
        this.companyName = companyName;
        this.selectedUserId = selectedUserId;
    }

    public String getRealmID() {
        return realmID;
    }

    public String getDeviceGUID() {
        return deviceGUID;
    }

    public String getCompanyName() {
        return companyName;
    }

    public long getSelectedUserId() {
        return selectedUserId;
    }

    public void setSelectedUserId(long selectedUserId) {
        this.selectedUserId = selectedUserId;
    }
}
